/*
 * Tests uploading, versioning, listing and downloading item documents, plus item notes, through
 * the ActionTest helpers. setUp makes one item that every upload and note attaches to as row_id
 * with style 1. file writes bytes to a temporary file, upload wraps it in the multipart-style
 * parameters the upload actions read, and documentId finds the active document row by name so its
 * content can be fetched again.
 */
package com.talnoro;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class DocumentsTest extends ActionTest {

	private String item;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		login("admin", "admin");
		item = addItem(add("/editCategory", "name", "Doc " + tag, "description", ""), add("/editVendor", "v.name", "Doc " + tag), "Centrifuge " + tag, "1");
	}

	/**
	 * The temporary file is marked for deletion when the JVM exits, so tests do not need to remove
	 * it.
	 */
	private File file(byte[] content) throws Exception {
		File file = File.createTempFile("document", ".bin");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		return file;
	}

	/**
	 * The optional trailing argument is the folder id, sent only for a new version of an existing
	 * document; without it folder_id is "0".
	 */
	private String upload(String uri, String name, byte[] content, String... more) throws Exception {
		Object[] params = { "upload", file(content), "uploadFileName", name, "uploadContentType", "application/octet-stream", "row_id", item,
				"style", "1", "documentStatus", "1", "folder_id", more.length > 0 ? more[0] : "0" };
		return call(uri, params);
	}

	/**
	 * Only the active row counts, so after a new version the name still resolves to a single
	 * document.
	 */
	private String documentId(String name) {
		return String.valueOf(jdbc.queryForObject("select document_id from use_document where name=? and action_off_id is null", Long.class, name));
	}

	public void testUploadReplaceListAndDownload() throws Exception {
		// The bytes include 0, 255, LF and CR so the download check shows binary content comes
		// back unchanged.
		byte[] manual = { 0, 1, 2, (byte) 255, 10, 13 };
		assertTrue(upload("/uploadDocument", "manual-" + tag + ".pdf", manual).contains("\"code\": \"\""));
		upload("/uploadDocument", "sop-" + tag + ".txt", "first".getBytes("UTF-8"));
		// The folder is read before the update, while only one row carries this name.
		String folder = String.valueOf(jdbc.queryForObject("select documentfolder_id from use_document where name=?", Long.class, "sop-" + tag + ".txt"));
		// Uploading into that folder makes a second version, which the version list shows as "2"
		// beside "1".
		upload("/updateDocument", "sop-" + tag + ".txt", "second".getBytes("UTF-8"), folder);

		String list = call("/listDocuments", "row_id", item, "style", "1");
		assertTrue(list, list.contains("manual-" + tag) && list.contains("sop-" + tag) && list.contains("Draft"));
		String versions = call("/listDocumentVersions", "folder_id", folder);
		assertTrue(versions, versions.contains("\"2\"") && versions.contains("\"1\""));
		assertTrue(call("/documentStatus").contains("Approved"));

		call("/document", "document_id", documentId("manual-" + tag + ".pdf"));
		assertTrue(Arrays.equals(manual, response.getContentAsByteArray()));
		call("/document", "document_id", documentId("sop-" + tag + ".txt"));
		// After the update the active document under this name returns the second upload's text.
		assertEquals("second", response.getContentAsString());

		// The temporary file is deleted before sending, so the upload must fail and leave no row
		// with this name.
		File gone = file(manual);
		gone.delete();
		assertFalse(call("/uploadDocument", "upload", gone, "uploadFileName", "gone-" + tag, "row_id", item, "style", "1").contains("\"code\": \"\""));
		assertEquals(0L, (long) jdbc.queryForObject("select count(*) from use_document where name=?", Long.class, "gone-" + tag));
		// Dropping the Locals session entry checks that a later upload and download still work
		// without it.
		session.remove("Locals");
		upload("/uploadDocument", "late-" + tag, manual);
		call("/document", "document_id", documentId("late-" + tag));
		assertTrue(Arrays.equals(manual, response.getContentAsByteArray()));
	}

	public void testMissingDocument() throws Exception {
		// Uses an id assumed to match no document; the action is expected to answer with result
		// missing and HTTP 404.
		call("/document", "document_id", "999999");
		assertEquals("missing", result);
		assertEquals(404, response.getStatus());
	}

	public void testNotes() throws Exception {
		call("/notes", "type_id", "1", "parent_type", "1", "row_id", item);
		assertEquals("success", result);
		// Makes a note type whose id tags both notes, so noteList filtered by that type returns
		// just them.
		String type = add("/editNoteType", "name", "Service " + tag, "row_id", "1");
		for (String text : new String[] { "Calibrated", "Cleaned" })
			call("/noteAdd", "note.name", text + " " + tag, "note.comment", "done", "note.type", type, "note.parent_id", item, "note.parent_type", "1");
		String notes = call("/noteList", "row_id", item, "parent_type", "1", "type_id", type);
		assertTrue(notes, notes.contains("Calibrated " + tag) && notes.contains("Cleaned " + tag));
		assertTrue(call("/noteType", "row_id", item, "type_id", "1").contains("Service " + tag));
	}
}
