/*
 * Loads the per-language resource locals/config.<languageId>.txt from the classpath as UTF-8
 * properties.
 */
package com.talnoro.base;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class Locals {

    public static Properties properties(long languageId) throws Exception {
        // A missing resource yields a null stream, so the InputStreamReader constructor throws
        // before anything is loaded.
        InputStream stream = Locals.class.getClassLoader().getResourceAsStream("locals/config." + languageId + ".txt");
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        Properties properties = new Properties();
        try {
            properties.load(reader);
        } finally {
            reader.close();
        }
        return properties;
    }
}
