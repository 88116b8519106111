/*
 * Struts action behind a notes panel: it adds notes, lists the latest notes for a parent row, and
 * serves and edits a jqGrid of note types together with a note count for each type. The request
 * fields type_id, parent_type and row_id choose which notes each query sees and are concatenated
 * into the SQL as numbers. noteAdd reports a failure through uploadInfo's code and editNoteType
 * through the inherited message field. Every action returns SUCCESS.
 */
package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.jqGrid.GridRows;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.Note;
import com.talnoro.use.model.NoteType;
import com.talnoro.use.model.history.HNoteType;
import com.opensymphony.xwork2.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ManageNotes extends Base implements Action {

	public UploadInfo uploadInfo;
	public List<GridInfo> infoList;
	public GridRows gridRows;
	public String oper;
	public String id;
	public String name;
	
	public String execute() {
		return SUCCESS;
	}
	
	public String noteAdd() {
		uploadInfo = new UploadInfo();
		try {
			// credentials is passed through unchanged; the message of any exception becomes the
			// code the client reads.
			structureService.noteAdd(note, credentials, getUser().getUser_id());
		} 
		catch (Exception e) {
			uploadInfo.setCode(e.getMessage());
		}
	    return SUCCESS;
	}
	
	public String noteList() {
		infoList = new ArrayList<GridInfo>();
		// Only live notes of the chosen type are listed, highest note id first, capped at 40 rows.
		structureService.gridInfo("select nt.note_id,nt.name,nt.comment,us.screenname as technician,to_char(an.actiondate,'YYYY-MM-DD HH24:MI') as actiondate from " +
								  "USE_Note nt,USE_Action an,USE_User us where nt.parent_type=" + parent_type + " and nt.type=" + type_id + " and nt.parent_id=" + row_id + " and " +
								  "nt.action_off_id is null and nt.action_id=an.action_id and an.user_id=us.user_id order by nt.note_id desc limit 40", infoList);
		return SUCCESS;
	}
	
	public String noteType() {
		gridRows = new GridRows();
		infoList = new ArrayList<GridInfo>();
		Properties props = getPropertiesSession().get("Locals");
		// Without locale strings the grid goes back unfilled, since the first row's label comes
		// from them.
		if (props == null)
			return SUCCESS;
	
		// The first row stands for type 0, labelled with the localized Message text, and counts
		// those notes for this parent; the query below then adds one row per live note type of the
		// user's laboratory, for example id 7, Safety, 3.
		GridInfo root = new GridInfo();
		root.setCell(new ArrayList<String>());
		root.getCell().add("0");
		root.getCell().add(locals(props,"Message"));
		root.getCell().add(structureService.getValue("select count(*) from USE_Note ne where ne.type=0 and "+
				   									 "ne.parent_id="+ row_id + " and ne.parent_type=" + type_id + " and " +
				   									 "ne.action_off_id is null").toString());
		infoList.add(root);
		structureService.gridInfo("select nt.notetype_id,nt.name,(select count(*) from USE_Note ne where ne.type=nt.notetype_id and " +
								  "ne.parent_id=" + row_id + " and ne.parent_type=" + type_id + " and " +
								  "ne.action_off_id is null) as notes " +
								  "from USE_NoteType nt where nt.parent_type=" + type_id + " and nt.laboratory_id=" + getUserLaboratory() + " and nt.action_off_id is null order by nt.name", infoList);
		// All rows go out as a single page, so page and total are both 1 and records is the row
		// count.
		gridRows.setPage(1L);
		gridRows.setTotal(1L);
		gridRows.setRows(infoList);
		gridRows.setRecords(infoList.size());
		return SUCCESS;
	}
	
	public String editNoteType() {
		try {
			// oper carries the jqGrid edit command (add, edit or del); any other value changes
			// nothing.
			if (oper.equals("add")) {
				NoteType nt = new NoteType();
				nt.setName(name);
				// On add, row_id holds the parent type for the new note type and is then replaced
				// by the id the service returns.
				nt.setParent_type(row_id);
				nt.setLaboratory_id(getUserLaboratory());
				row_id = structureService.addNoteType(nt, getUser().getUser_id());
			}
			else
				if (oper.equals("edit")) {
					NoteType nt = structureService.getEntityManager().find(NoteType.class, Long.valueOf(id));
					nt.setName(name);
					// The history record is built after the rename, so it holds the new name.
					HNoteType hnt = new HNoteType(nt);
					structureService.editNoteType(nt, hnt, getUser().getUser_id());
					row_id = Long.valueOf(id);
				}
				else
					if (oper.equals("del")) {
						NoteType nt = structureService.getEntityManager().find(NoteType.class, Long.valueOf(id));
						// A type that is already switched off is left as it is, so a repeated
						// delete does nothing.
						if (nt.getAction_off_id() == null)
							structureService.suppressNoteType(nt, getUser().getUser_id());
						row_id = Long.valueOf(id);
					}
		} 
		catch (Exception e) {
			message = e.getMessage();
		}
	    return SUCCESS;
	}
	
	public Long type_id = 0L;
	public Long parent_type = 0L;
	public Long row_id = 0L;
	public Long credentials = 0L; 
	public Note note = new Note();
	
	private StructureInterface structureService;

	public StructureInterface getStructureService() {
		return structureService;
	}
	
	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}
	
}
