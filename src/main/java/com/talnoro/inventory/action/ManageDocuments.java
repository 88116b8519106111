/*
 * Struts action that stores uploaded files as documents attached to a parent row and lists those
 * documents for a grid. Both store actions first run the private helper, which copies the upload's
 * name, type and bytes into a Document and records the outcome in uploadInfo. They pass the
 * Document to structureService only while that code is still empty. The listing actions fill
 * infoList from SQL built from the row_id, style and folder_id request fields. Every action
 * returns SUCCESS, so the client learns of a failure only through uploadInfo's code.
 */
package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.Document;
import com.opensymphony.xwork2.Action;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ManageDocuments extends Base implements Action {

	public UploadInfo uploadInfo;
	public List<GridInfo> infoList;
	
	public String execute() {
		return SUCCESS;
	}
	
	/**
	 * Builds a fresh uploadInfo on each call and fills the Document from the request fields; the
	 * content array is sized from the file length before reading, so a 2048-byte file gets a
	 * 2048-byte array.
	 */
	private void uploadDocument(Document document) {
		uploadInfo = new UploadInfo();
		uploadInfo.setName(uploadFileName);
		uploadInfo.setType(uploadContentType);
		uploadInfo.setSize(upload.length());
		document.setContent(new byte[(int)upload.length()]);
		document.setName(uploadFileName);
		document.setContentType(uploadContentType);
		document.setType(style);
		document.setParent_id(row_id);
		document.setStatus(documentStatus);
		Properties props = getPropertiesSession().get("Locals");
		if (props == null)
			props = new Properties();	// no locale: the file is still read, its messages are blank

		FileInputStream input = null;		
		try {
			input = new FileInputStream(upload);
			// A single read call fills the array prepared above; an exception from opening or
			// reading the file reaches the second handler and becomes the localized format
			// message, while a runtime failure sets its message only when no code is set yet.
			input.read(document.getContent());
		}
		catch (RuntimeException e) {
			if (uploadInfo.getCode().equals(""))
				uploadInfo.setCode(e.getMessage());
		}
		catch (Exception e) {
			uploadInfo.setCode(locals(props, "Incorrect_File_Format"));
		}
		finally {
			try {
				// input is still null when the constructor failed, so there is nothing to close; a
				// close failure overwrites whatever code was set before.
				if (input != null)
					input.close();
			}
			catch (Exception e) {
				uploadInfo.setCode(locals(props, "Cannot_Close_File"));
			}
		}
	}
	
	public String uploadDocument() {	
		if (upload == null)
			return SUCCESS;

		Document document = new Document();
		uploadDocument(document);
		if (!uploadInfo.getCode().equals(""))
			return SUCCESS;	// the file could not be read: nothing is stored
		try {
			// The new document is stored with the user's laboratory; updateDocument passes
			// folder_id in this position instead.
			structureService.uploadDocument(document, getUserLaboratory(), getUser());
		} 
		catch (RuntimeException e) {
			if (uploadInfo.getCode().equals(""))
				uploadInfo.setCode(e.getMessage());
		}
		catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
	    return SUCCESS;
	}
	
	public String updateDocument() {	
		if (upload == null)
			return SUCCESS;

		Document document = new Document();
		uploadDocument(document);
		if (!uploadInfo.getCode().equals(""))
			return SUCCESS;	// the file could not be read: nothing is stored
		try {
			structureService.updateDocument(document, folder_id, getUser());
		} 
		catch (RuntimeException e) {
			if (uploadInfo.getCode().equals(""))
				uploadInfo.setCode(e.getMessage());
		}
		catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
	    return SUCCESS;
	}
	
	public String listDocuments() {
		infoList = new ArrayList<GridInfo>();
		// Lists only live documents (action_off_id null) with this parent and type, joined to the
		// creating action and user for the date and screen name and to the status table for the
		// status name, sorted by name and then by date.
		structureService.gridInfo("select dt.document_id,dt.name,dt.contentType,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,us.screenname," +
								  "dt.documentFolder_id,dt.version,ds.name,ds.documentStatus_id from USE_Document dt,USE_Action an,USE_User us,USE_DocumentStatus ds where dt.parent_id=" + row_id + " and " +
								  "dt.type=" + style + " and dt.action_off_id is null and dt.action_id=an.action_id and an.user_id=us.user_id and dt.status=ds.documentStatus_id " +
								  "order by dt.name,an.actiondate", infoList);
		return SUCCESS;
	}
	
	public String listDocumentVersions() {
		infoList = new ArrayList<GridInfo>();
		// Returns every version in the folder, including switched-off ones; the left joins supply
		// the switch-off date and user, which stay null for a version that is still live, and the
		// highest version comes first.
		structureService.gridInfo("select dt.document_id,dt.name,dt.contentType,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate,us.screenname," +
								  "dt.documentFolder_id,dt.version,to_char(an1.actiondate,'YYYY-MM-DD HH24:MI'),u1.screenname,ds.name,ds.documentStatus_id from "+
								  "USE_Document dt left join USE_Action an1 on dt.action_off_id=an1.action_id left join USE_User u1 on an1.user_id=u1.user_id,USE_Action an,USE_User us,USE_DocumentStatus ds where " +
								  "dt.documentFolder_id=" + folder_id + " and dt.action_id=an.action_id and an.user_id=us.user_id and dt.status=ds.documentStatus_id " +
								  "order by dt.version desc", infoList);
		return SUCCESS;
	}
	
	private StructureInterface structureService;

	public StructureInterface getStructureService() {
		return structureService;
	}
	
	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}

	public Long row_id = 0L;
	public Long style = 0L;
	public Long documentStatus = 0L;
	
	public File upload;
	public String uploadContentType;
	public String uploadFileName;
    public Long folder_id;
    public Long document_id;
}
