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
		return "success";
	}
	
	public String parseInventory() {	
		if (upload_file == null)
			return "success";
		uploadInfo = new UploadInfo();
		uploadInfo.setName(upload_fileFileName);
		uploadInfo.setType(upload_fileContentType);
		uploadInfo.setSize(upload_file.length());
		process(upload_file);
	    return "success";
	}
	
	private void columns(String[] nextLine, int ind, List<GridInfo> result, Item item) throws ColumnFormatException {
		if (nextLine.length == ind)
			return ;
		List<ColumnValue> columns = new ArrayList<ColumnValue>();
		
		for (GridInfo gr : result) {
			List<String> v = gr.getCell();
			ColumnValue cv = new ColumnValue();
			cv.setName(v.get(1));			cv.setColumnstyle_id(Long.valueOf(v.get(0)));
			cv.setByFormatValidate(Long.valueOf(v.get(2)), Long.valueOf(v.get(3)), nextLine[ind].trim(), v.get(1));
			cv.setUnits(v.get(4));
			columns.add(cv);
			++ind;
		}
		item.setColumns(columns);
	}
	
	private void process(File file) {
		Map<Category, List<Item>> cats = new LinkedHashMap<Category, List<Item>>();
		Map<String, Vendor> vendors = new HashMap<String, Vendor>();
		String nextLine[] = {};
		int line = 0;
		int error = 0;
		Properties props = (Properties)getPropertiesSession().get("Locals");
		if (props == null)
			return;

		CSVReader reader = null;		
		try {
			reader = new CSVReader(new FileReader(file), ',');
			List<GridInfo> result = structureService.columns(getLaboratoryColumns()); 
			if (id_columns == 1) {
				List<Item> items = new ArrayList<Item>();
				while ((nextLine = reader.readNext()) != null) {
					if (file_header == 1 && line == 0) {
						++line;
						continue;
					}
					if (nextLine.length != 12 && nextLine.length != (12 + result.size())) {
						uploadInfo.setCode(locals(props, "Incorrect_Number_Columns") + " " + locals(props,"Line") + " " + (line + 1));
						return;
					}
					Item it = new Item();
					error = 0;
					Long id = Long.valueOf(nextLine[0]);
					Item t = (Item)structureService.getEntityManager().find(Item.class, id);
					if (t == null) {
						uploadInfo.setCode(locals(props, "Incorrect_Item_Id") + " " + id + " " + locals(props,"Line") + " " + (line + 1));
						return;
					}
					else
						it.setItem_id(id);
					error = 1;
					if (!nextLine[6].equals(""))
						it.setAmount(Long.valueOf(nextLine[6]));
					error = 2;
					if (!nextLine[7].equals(""))
						it.setThreshold(Long.valueOf(nextLine[7]));
					error = 3;
					if (!nextLine[8].equals(""))
						it.setExpiration(nextLine[8]);
					items.add(it);
					if (!nextLine[10].equals(""))
						it.setUnits(nextLine[10]);
					error = 4;
					if (!nextLine[11].equals(""))
						it.setSuggestedprice(parseMoney(nextLine[11]));
					error = 5;
					columns(nextLine,12,result,it);
					++line;
				}
				structureService.parseInventory(getLaboratoryColumns(), items, getUser().getUser_id());
				return;
			}
			while ((nextLine = reader.readNext()) != null) {
				if (file_header == 1 && line == 0) {
					++line;
					continue;
				}
				if (nextLine.length != 11 && nextLine.length != (11 + result.size())) {
					uploadInfo.setCode(locals(props,"Incorrect_Number_Columns") + " " + locals(props,"Line") + " " + (line + 1));
					return;
				}
				Category cat = new Category(nextLine[0], getUserLaboratory());
				List<Item> items = cats.get(cat);
				if (items == null) {
					items = new ArrayList<Item>();
					Query qr = structureService.getEntityManager().createQuery("from Category where name=:name and laboratory_id=:laboratory_id and action_off_id is null");
					qr.setParameter("name", nextLine[0]);
					qr.setParameter("laboratory_id", getUserLaboratory());
					if (qr.getResultList().isEmpty())
						cats.put(cat, items);
					else
						cats.put((Category)qr.getResultList().get(0), items);
				}
				Item it = new Item();
				items.add(it);
				error = 0;
				it.setVendor(nextLine[1]);
				it.setDescription(nextLine[2]);
				it.setCatalog(nextLine[3]);
				it.setBarcode(nextLine[4]);
				error = 1;
				if (!nextLine[5].equals(""))
					it.setAmount(Long.valueOf(nextLine[5]));
				error = 2;
				if (!nextLine[6].equals(""))
					it.setThreshold(Long.valueOf(nextLine[6]));
				error = 3;
				if (!nextLine[7].equals(""))
					it.setExpiration(nextLine[7]);
				it.setLocation(nextLine[8]);
				it.setUnits(nextLine[9]);
				error = 4;
				if (!nextLine[10].equals(""))
					it.setSuggestedprice(parseMoney(nextLine[10]));
				Vendor vn = vendors.get(nextLine[1]);
				if (vn == null) {
					Query q = structureService.getEntityManager().createQuery("from Vendor where name=:name and division_id=:division_id and action_off_id is null");
					q.setParameter("name", nextLine[1]);
					q.setParameter("division_id", getResearchId());
					if (q.getResultList().isEmpty())
						vendors.put(nextLine[1],new Vendor(nextLine[1], getResearchId()));
					else
						vendors.put(nextLine[1],(Vendor)q.getResultList().get(0));
				}
				error = 5;
				columns(nextLine,11,result,it);
				++line;
			}
			structureService.parseInventory(getLaboratoryColumns(), vendors, cats, getUser().getUser_id());
		}
		catch (ColumnFormatException e) {
			uploadInfo.setCode(e.getMessage() + " " + locals(props,"Line") + " " + (line+1));
			return;
		}
		catch (NumberFormatException e) {	
			String error_msg = "";
			if (error == 0)
				error_msg = locals(props,"Incorrect_Item_Id");
			else
				if (error == 1)
					error_msg = locals(props,"Incorrect_Quantity");
				else
					if (error == 2)
						error_msg = locals(props,"Incorrect_Threshold");
					else
						if (error == 4)
							error_msg = locals(props,"Incorrect_Price_Format");
						else
							if (error == 5)
								error_msg = locals(props,"Incorrect_Extra_Format");
			uploadInfo.setCode(error_msg + " " + locals(props,"Line") + " " + (line+1));
			return;
		}
		catch (Exception e) {
			e.printStackTrace();
			uploadInfo.setCode(e.getMessage() + " " + locals(props,"Line") + " " + (line+1));
			return;
		}
		finally {
			try {
				reader.close();
			}
			catch (Exception e) {
				uploadInfo.setCode(locals(props, "Cannot_Close_File"));
			}
		}
	}
	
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
