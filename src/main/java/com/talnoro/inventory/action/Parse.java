/*
 * Struts action that imports an inventory CSV. With id_columns set to 1, each row updates an
 * existing item chosen by its id; otherwise each row creates an item, grouped by category and
 * linked to a vendor by name. A row may carry extra values after its fixed columns, matched in
 * order to the laboratory's own columns. process reads every row first and calls
 * structureService.parseInventory only after the last one, so the first bad row ends the import
 * with a localized message in uploadInfo and nothing is stored.
 */
package com.talnoro.inventory.action;

import au.com.bytecode.opencsv.CSVReader;

import com.talnoro.base.Base;
import com.talnoro.inventory.model.Category;
import com.talnoro.inventory.model.Item;
import com.talnoro.inventory.model.Vendor;
import com.talnoro.jqGrid.GridInfo;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.ColumnFormatException;
import com.talnoro.use.mapping.UploadInfo;
import com.talnoro.use.model.ColumnValue;
import com.opensymphony.xwork2.Action;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.Query;

public class Parse extends Base implements Action {

	public UploadInfo uploadInfo;
	
	public String execute() {
		return SUCCESS;
	}
	
	public String parseInventory() {	
		if (upload_file == null)
			return SUCCESS;
		// uploadInfo has to exist before process runs, because process writes its error codes into
		// it.
		uploadInfo = new UploadInfo();
		uploadInfo.setName(upload_fileFileName);
		uploadInfo.setType(upload_fileContentType);
		uploadInfo.setSize(upload_file.length());
		process(upload_file);
	    return SUCCESS;
	}
	
	private void columns(String[] nextLine, int index, List<GridInfo> result, Item item) throws ColumnFormatException {
		// A row that holds only the fixed columns returns here, and its item gets no extra column
		// values.
		if (nextLine.length == index)
			return ;
		List<ColumnValue> columns = new ArrayList<ColumnValue>();
		
		// Each column description is a cell list of style id, name, two numbers for the format
		// check, and units; the row's values are taken from index onward in the same order, so
		// with 11 fixed columns and two extras, values 11 and 12 fill them.
		for (GridInfo column : result) {
			List<String> cell = column.getCell();
			ColumnValue cv = new ColumnValue();
			cv.setName(cell.get(1));			cv.setColumnstyle_id(Long.valueOf(cell.get(0)));
			cv.setByFormatValidate(Long.valueOf(cell.get(2)), Long.valueOf(cell.get(3)), nextLine[index].trim(), cell.get(1));
			cv.setUnits(cell.get(4));
			columns.add(cv);
			++index;
		}
		item.setColumns(columns);
	}
	
	private void process(File file) {
		Map<Category, List<Item>> categories = new LinkedHashMap<Category, List<Item>>();
		Map<String, Vendor> vendors = new HashMap<String, Vendor>();
		String nextLine[] = {};
		int line = 0;
		// error records which field is being parsed, so the handler below can turn a
		// NumberFormatException into the matching message.
		int error = 0;
		Properties props = getPropertiesSession().get("Locals");
		if (props == null)
			return;

		CSVReader reader = null;		
		try {
			reader = new CSVReader(new FileReader(file), ',');
			List<GridInfo> result = structureService.columns(getLaboratoryColumns()); 
			// Update mode reads 12 fixed columns but uses only the id, amount, threshold,
			// expiration, units and price, at indexes 0, 6, 7, 8, 10 and 11; the rest are ignored.
			if (id_columns == 1) {
				List<Item> items = new ArrayList<Item>();
				while ((nextLine = reader.readNext()) != null) {
					if (file_header == 1 && line == 0) {
						++line;
						continue;
					}
					// A row must hold exactly the fixed columns, or the fixed columns plus one
					// value for every laboratory column; with 3 laboratory columns, only 12 or 15
					// values pass.
					if (nextLine.length != 12 && nextLine.length != (12 + result.size())) {
						uploadInfo.setCode(locals(props, "Incorrect_Number_Columns") + " " + locals(props,"Line") + " " + (line + 1));
						return;
					}
					Item item = new Item();
					error = 0;
					Long id = Long.valueOf(nextLine[0]);
					// The id must name an existing item; the Item built here carries just that id
					// and the fields supplied in the row.
					Item existing = structureService.getEntityManager().find(Item.class, id);
					if (existing == null) {
						uploadInfo.setCode(locals(props, "Incorrect_Item_Id") + " " + id + " " + locals(props,"Line") + " " + (line + 1));
						return;
					}
					else
						item.setItem_id(id);
					error = 1;
					// An empty numeric cell is skipped, so its field stays unset instead of
					// failing to parse.
					if (!nextLine[6].equals(""))
						item.setAmount(Long.valueOf(nextLine[6]));
					error = 2;
					if (!nextLine[7].equals(""))
						item.setThreshold(Long.valueOf(nextLine[7]));
					error = 3;
					if (!nextLine[8].equals(""))
						item.setExpiration(nextLine[8]);
					items.add(item);
					if (!nextLine[10].equals(""))
						item.setUnits(nextLine[10]);
					error = 4;
					if (!nextLine[11].equals(""))
						item.setSuggestedprice(parseMoney(nextLine[11]));
					error = 5;
					columns(nextLine,12,result,item);
					++line;
				}
				structureService.parseInventory(getLaboratoryColumns(), items, getUser().getUser_id());
				return;
			}
			// Create mode reads 11 fixed columns: category, vendor, description, catalog, barcode,
			// amount, threshold, expiration, location, units and price.
			while ((nextLine = reader.readNext()) != null) {
				if (file_header == 1 && line == 0) {
					++line;
					continue;
				}
				if (nextLine.length != 11 && nextLine.length != (11 + result.size())) {
					uploadInfo.setCode(locals(props,"Incorrect_Number_Columns") + " " + locals(props,"Line") + " " + (line + 1));
					return;
				}
				Category category = new Category(nextLine[0], getUserLaboratory());
				// The first row of a category looks for a live category of that name in the
				// laboratory; if one is found it becomes the map key, otherwise the new one does,
				// and the LinkedHashMap keeps categories in file order.
				List<Item> items = categories.get(category);
				if (items == null) {
					items = new ArrayList<Item>();
					Query query = structureService.getEntityManager().createQuery("from Category where name=:name and laboratory_id=:laboratory_id and action_off_id is null");
					query.setParameter("name", nextLine[0]);
					query.setParameter("laboratory_id", getUserLaboratory());
					if (query.getResultList().isEmpty())
						categories.put(category, items);
					else
						categories.put((Category)query.getResultList().get(0), items);
				}
				Item item = new Item();
				items.add(item);
				error = 0;
				item.setVendor(nextLine[1]);
				item.setDescription(nextLine[2]);
				item.setCatalog(nextLine[3]);
				item.setBarcode(nextLine[4]);
				error = 1;
				if (!nextLine[5].equals(""))
					item.setAmount(Long.valueOf(nextLine[5]));
				error = 2;
				if (!nextLine[6].equals(""))
					item.setThreshold(Long.valueOf(nextLine[6]));
				error = 3;
				if (!nextLine[7].equals(""))
					item.setExpiration(nextLine[7]);
				item.setLocation(nextLine[8]);
				item.setUnits(nextLine[9]);
				error = 4;
				if (!nextLine[10].equals(""))
					item.setSuggestedprice(parseMoney(nextLine[10]));
				// Vendors are cached by name, so each distinct vendor is looked up only once, and
				// the lookup is within the research division rather than the laboratory.
				Vendor vendor = vendors.get(nextLine[1]);
				if (vendor == null) {
					Query query = structureService.getEntityManager().createQuery("from Vendor where name=:name and division_id=:division_id and action_off_id is null");
					query.setParameter("name", nextLine[1]);
					query.setParameter("division_id", getResearchId());
					if (query.getResultList().isEmpty())
						vendors.put(nextLine[1],new Vendor(nextLine[1], getResearchId()));
					else
						vendors.put(nextLine[1],(Vendor)query.getResultList().get(0));
				}
				error = 5;
				columns(nextLine,11,result,item);
				++line;
			}
			// Only here, after every row has passed, are the vendors, categories and items handed
			// over to be stored.
			structureService.parseInventory(getLaboratoryColumns(), vendors, categories, getUser().getUser_id());
		}
		catch (ColumnFormatException e) {
			uploadInfo.setCode(e.getMessage() + " " + locals(props,"Line") + " " + (line+1));
			return;
		}
		catch (NumberFormatException e) {	
			String errorMessage = "";
			if (error == 0)
				errorMessage = locals(props,"Incorrect_Item_Id");
			else
				if (error == 1)
					errorMessage = locals(props,"Incorrect_Quantity");
				else
					if (error == 2)
						errorMessage = locals(props,"Incorrect_Threshold");
					else
						if (error == 4)
							errorMessage = locals(props,"Incorrect_Price_Format");
						else
							if (error == 5)
								errorMessage = locals(props,"Incorrect_Extra_Format");
			uploadInfo.setCode(errorMessage + " " + locals(props,"Line") + " " + (line+1));
			return;
		}
		catch (Exception e) {
			// Any other failure, including one from the service call, is reported with its own
			// message and the current line number.
			e.printStackTrace();
			uploadInfo.setCode(e.getMessage() + " " + locals(props,"Line") + " " + (line+1));
			return;
		}
		finally {
			try {
				// The reader is closed on every exit path, including the early returns for bad
				// rows.
				reader.close();
			}
			catch (Exception e) {
				uploadInfo.setCode(locals(props, "Cannot_Close_File"));
			}
		}
	}
	
	/**
	 * A file_header of 1 treats the first row as a header to skip; an id_columns of 1 selects
	 * update mode.
	 */
	public int file_header = 0;
	public int id_columns = 0;
	public File upload_file;
	public String upload_fileContentType;
	public String upload_fileFileName;
	
	private StructureInterface structureService;

	public StructureInterface getStructureService() {
		return structureService;
	}
	
	public void setStructureService(StructureInterface structureService) {
		this.structureService = structureService;
	}
	
}
