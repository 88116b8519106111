package com.talnoro.base;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class Locals {

    public static Properties properties(long name) throws Exception {
        InputStream stream = Locals.class.getClassLoader().getResourceAsStream("locals/config." + name + ".txt");
        InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
        Properties prop = new Properties();
        try {
            prop.load(isr);
        } finally {
            isr.close();
        }
        return prop;
    }
}
