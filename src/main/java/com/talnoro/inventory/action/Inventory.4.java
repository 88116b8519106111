package com.talnoro.inventory.action;

import com.talnoro.base.Base;
import com.talnoro.use.jpa.StructureInterface;
import com.talnoro.use.mapping.Valuation;
import com.talnoro.use.mapping.ValuationSum;
import com.opensymphony.xwork2.Action;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.hibernate.ejb.HibernateEntityManager;

public class Inventory extends Base implements Action {

    public Long laboratory_id, category_id;

    public String name, category, description, catalog, vendor, barcode, location, amount, ponumber, price;

    public String startdate = "", enddate = "";

    public int orderCompPrice;

    public String orderPrice = "";

    public int orderCompItems;

    public String orderItems = "";

    public Long completedby;

    public Map<Long, ValuationSum> laboratoryNames;
    
    public Map<Long, ValuationSum> categoryNames;

    public Map<Long, Map<Long, List<Valuation>>> valuation;
    
    public Map<String, Long> grandDates;

    public Map<Long, Map<Long, Map<Long, String>>> grandTotals;

    public Map<Long, Map<Long, String>> grandInventory;

    public Map<Long, BigDecimal> suggestedPrice, lastOrderPrice;

    private StructureInterface structureService;

    // Binds the filter values in the same order as inventoryValuation appends their placeholders.
    private void inventoryValuationParameters(PreparedStatement ps) throws Exception {

        int count = 1;

        if (laboratory_id != null) {
            ps.setLong(count++, laboratory_id);
        }
        if (category != null) {
            // Wraps the value in % on both sides, so it matches anywhere in the column. When the
            // search is case-insensitive, the value is lowered here and the column is lowered in
            // the SQL, so both sides compare in lower case.
            ps.setString(count++, new StringBuilder("%").append(caseSensitive() ? category : category.toLowerCase()).append("%").toString());
        }
        if (description != null) {
            ps.setString(count++, new StringBuilder("%").append(caseSensitive() ? description : description.toLowerCase()).append("%").toString());
        }
        if (catalog != null) {
            ps.setString(count++, new StringBuilder("%").append(caseSensitive() ? catalog : catalog.toLowerCase()).append("%").toString());
        }
        // An empty vendor binds nothing here. This mirrors the filter text, which adds no vendor
        // placeholder for an empty value either. Other text fields are skipped only when null, so
        // an empty string still binds "%%".
        if (vendor != null && !vendor.equals("")) {
            ps.setString(count++, new StringBuilder("%").append(caseSensitive() ? vendor : vendor.toLowerCase()).append("%").toString());
        }
        if (barcode != null) {
            ps.setString(count++, new StringBuilder("%").append(caseSensitive() ? barcode : barcode.toLowerCase()).append("%").toString());
        }
        if (location != null) {
            ps.setString(count++, new StringBuilder("%").append(caseSensitive() ? location : location.toLowerCase()).append("%").toString());
        }
        if (ponumber != null && !ponumber.equals("")) {
            ps.setString(count++, new StringBuilder("%").append(caseSensitive() ? ponumber : ponumber.toLowerCase()).append("%").toString());
        }
        // Binds two, one or no dates, matching the between, >= or <= form chosen in
        // inventoryValuation.
        if (!startdate.equals("") && !enddate.equals("")) {
            ps.setString(count++, startdate);
            ps.setString(count++, enddate);
        } else if (!startdate.equals("")) {
            ps.setString(count++, startdate);
        } else if (!enddate.equals("")) {
            ps.setString(count++, enddate);
        }
        if (!orderPrice.equals("")) {
            // orderPrice must parse as a whole number. Text such as "12.50" throws
            // NumberFormatException, which is caught in the calling action.
            ps.setLong(count++, Long.valueOf(orderPrice));
        }
        if (!orderItems.equals("")) {
            ps.setLong(count++, Long.valueOf(orderItems));
        }
        if (completedby != null) {
            ps.setLong(count++, completedby);
        }

    }

    /**
     * Builds the on-hand listing: a suggested price per item, the unit price of each item's latest
     * closed order, and the active items grouped by laboratory and category. Any exception is
     * printed and the action still returns SUCCESS with whatever maps were filled so far.
     */
    public String inventoryOnHand() {

        ResultSet rs = null;
        PreparedStatement ps = null;

        // This filter stays empty in this method, so the three queries below bind no parameters.
        StringBuilder filter = new StringBuilder();

        try {

            StringBuilder query = new StringBuilder();
            query.append("select i.item_id as item_id").append(",");
            // Renders structure_id as a two-decimal price. For an integer id, 1234 becomes "12.34"
            // and 5 becomes "0.05", because FM00 pads the remainder to two digits.
            query.append("al53.structure_id/100 || '.' || to_char(al53.structure_id%100,'FM00') as suggestedprice").append(" ");
            query.append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,USE_ActionLog al53 ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and ");
            query.append("al53.parent_id=i.item_id and al53.actiontype_id=53 and al53.action_off_id is null ");
            query.append(filter);

            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;
            }
            suggestedPrice = new HashMap<Long, BigDecimal>();
            while (rs.next()) {

                long item_id = rs.getLong("item_id");

                // Only the first row per item is kept. Later rows for the same item_id are
                // ignored.
                BigDecimal r = suggestedPrice.get(item_id);

                if (r == null) {
                    suggestedPrice.put(item_id, new BigDecimal(rs.getString("suggestedprice")));
                }

            }

            query = new StringBuilder();
            // The price is per unit: the order total divided by its amount, so a total of 30 for
            // an amount of 3 gives 10. An amount of zero makes the query fail, which skips
            // everything after this point.
            query.append("select i.item_id, o.price/o.amount as price,o.completed ").append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and ");
            query.append("o.item_id=i.item_id and ");
            query.append("o.description is null and ");
            query.append("o.action_off_id is not null and ");
            // Restricts the result to the item's highest closed order_id, so at most one order per
            // item is used.
            query.append("o.order_id in ");
            query.append("( ");
            query.append("select max(o1.order_id) from INV_Order o1 ");
            query.append("where o1.item_id=i.item_id and o1.action_off_id is not null ");
            query.append(") ");
            query.append(filter);

            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;
            }
            lastOrderPrice = new HashMap<Long, BigDecimal>();
            while (rs.next()) {

                long item_id = rs.getLong("item_id");

                BigDecimal r = lastOrderPrice.get(item_id);

                if (r == null) {
                    lastOrderPrice.put(item_id, new BigDecimal(rs.getString("price")));
                }

            }

            query = new StringBuilder();
            query.append("select l.laboratory_id,l.name as laboratory,c.category_id,c.name as category, ").append("i.item_id as item_id,i.description,i.units,i.catalog,i.barcode,v.name as vendor, i.amount ").append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("l.action_off_id is null and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("c.action_off_id is null and ");
            query.append("i.category_id=c.category_id and ");
            query.append("i.action_off_id is null and ");
            // Orders rows by laboratory, category and description, so the grouping below sees each
            // category's items in that order.
            query.append("v.vendor_id=i.vendor_id ").append(filter).append(" ");
            query.append("order by ").append("l.name,c.name,i.description");

            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;
            }

            laboratoryNames = new HashMap<Long, ValuationSum>();
            categoryNames = new HashMap<Long, ValuationSum>();

            valuation = new HashMap<Long, Map<Long, List<Valuation>>>();

            while (rs.next()) {

                long laboratory_id = rs.getLong("laboratory_id");
                long category_id = rs.getLong("category_id");

                // The first row of a laboratory creates its name entry and its category map. The
                // LinkedHashMap keeps categories in the order the rows arrive. The outer valuation
                // map is a HashMap and does not keep laboratory order.
                Map<Long, List<Valuation>> l1 = valuation.get(laboratory_id);
                if (l1 == null) {
                    ValuationSum valuationSum = new ValuationSum();
                    valuationSum.setName(rs.getString("laboratory"));
                    laboratoryNames.put(laboratory_id, valuationSum);
                    valuation.put(laboratory_id, l1 = new LinkedHashMap<Long, List<Valuation>>());
                }

                List<Valuation> l2 = l1.get(category_id);
                if (l2 == null) {
                    ValuationSum valuationSum = new ValuationSum();
                    valuationSum.setName(rs.getString("category"));
                    // Category names are keyed by category_id alone, across all laboratories.
                    categoryNames.put(category_id, valuationSum);
                    l1.put(category_id, l2 = new LinkedList<Valuation>());
                }

                Valuation lv = new Valuation();
                lv.setItem_id(rs.getLong("item_id"));
                lv.setName(rs.getString("description"));
                lv.setUnits(rs.getString("units"));
                lv.setCatalog(rs.getString("catalog"));
                lv.setVendor(rs.getString("vendor"));
                lv.setBarcode(rs.getString("barcode"));
                String s = rs.getString("amount");
                // A null amount leaves the Valuation's own default untouched.
                if (s != null) {
                    lv.setAmount(s);
                }
                l2.add(lv);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        name = "inventoryOnHand";

        return SUCCESS;

    }

    /**
     * Builds the valuation report. The per-item sums come from closed orders that match the
     * filter, followed by totals per laboratory and per category, and then monthly totals per
     * category and per laboratory. Any exception is printed, and SUCCESS is returned with only the
     * maps filled before it.
     */
    public String inventoryValuation() {

        ResultSet rs = null;
        PreparedStatement ps = null;

        StringBuilder filter = new StringBuilder();

        try {

            // Each condition appended here needs a value bound at the same position in
            // inventoryValuationParameters.
            if (laboratory_id != null) {
                filter.append(" and c.laboratory_id = ?");
            }
            if (category != null) {
                filter.append(" and ").append(caseSensitive() ? "c.name" : "lower(c.name)").append(" like ?");
            }
            if (description != null) {
                filter.append(" and ").append(caseSensitive() ? "i.description" : "lower(i.description)").append(" like ?");
            }
            if (catalog != null) {
                filter.append(" and ").append(caseSensitive() ? "i.catalog" : "lower(i.catalog)").append(" like ?");
            }
            if (vendor != null && !vendor.equals("")) {
                filter.append(" and ").append(caseSensitive() ? "v.name" : "lower(v.name)").append(" like ?");
            }
            if (barcode != null) {
                filter.append(" and ").append(caseSensitive() ? "i.barcode" : "lower(i.barcode)").append(" like ?");
            }
            if (location != null) {
                filter.append(" and ").append(caseSensitive() ? "i.location" : "lower(i.location)").append(" like ?");
            }
            if (ponumber != null && !ponumber.equals("")) {
                filter.append(" and ").append(caseSensitive() ? "o.ponumber" : "lower(o.ponumber)").append(" like ?");
            }
            if (!startdate.equals("") && !enddate.equals("")) {
                filter.append(" and o.completed between ? and ?");
            } else if (!startdate.equals("")) {
                filter.append(" and o.completed >= ?");
            } else if (!enddate.equals("")) {
                filter.append(" and o.completed <= ?");
            }

            if (!orderPrice.equals("")) {
                // The comparison operator comes from orderParameters for the chosen mode. The
                // value placed after it must parse as a long.
                filter.append(" and o.price ").append(orderParameters(orderCompPrice)).append(" ?");
            }
            if (!orderItems.equals("")) {
                filter.append(" and o.amount ").append(orderParameters(orderCompItems)).append(" ?");
            }

            if (completedby != null) {
                // The alias u2 is not joined in any of the queries below, so this condition
                // depends on the statement accepting that name.
                filter.append(" and u2.user_id = ?");
            }

            StringBuilder query = new StringBuilder();
            query.append("select l.laboratory_id,l.name as laboratory,c.category_id,c.name as category,").append("i.description,i.units,i.catalog,v.name as vendor,i.barcode,").append(" sum(o.amount) as amount,sum(o.price) as price ");
            query.append("from ");
            // The filter is placed in the ON clause of the left join, so items with no matching
            // order still appear, with null sums. That is why amount and price are null-checked
            // below.
            query.append("INV_Laboratory l,INV_Category c,INV_Item i left join INV_Order o ").append("on o.item_id=i.item_id and o.description is null and o.action_off_id is not null ").append(filter).append(" ");
            query.append(",");
            query.append("INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and v.vendor_id=i.vendor_id ");
            // Grouping is by the item's descriptive columns rather than item_id, so items that
            // share all of these values are merged into one row.
            query.append("group by l.laboratory_id,c.category_id,i.description,i.units,i.catalog,v.name,i.barcode ");
            query.append("order by l.name,c.name,i.description ");

            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            inventoryValuationParameters(ps);

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;

            }

            laboratoryNames = new HashMap<Long, ValuationSum>();
            categoryNames = new HashMap<Long, ValuationSum>();

            valuation = new HashMap<Long, Map<Long, List<Valuation>>>();

            while (rs.next()) {

                long laboratory_id = rs.getLong("laboratory_id");
                long category_id = rs.getLong("category_id");

                Map<Long, List<Valuation>> l1 = valuation.get(laboratory_id);
                if (l1 == null) {
                    ValuationSum valuationSum = new ValuationSum();
                    valuationSum.setName(rs.getString("laboratory"));
                    laboratoryNames.put(laboratory_id, valuationSum);
                    valuation.put(laboratory_id, l1 = new LinkedHashMap<Long, List<Valuation>>());
                }

                List<Valuation> l2 = l1.get(category_id);
                if (l2 == null) {
                    ValuationSum valuationSum = new ValuationSum();
                    valuationSum.setName(rs.getString("category"));
                    categoryNames.put(category_id, valuationSum);
                    l1.put(category_id, l2 = new LinkedList<Valuation>());
                }

                Valuation lv = new Valuation();
                lv.setName(rs.getString("description"));
                lv.setUnits(rs.getString("units"));
                lv.setCatalog(rs.getString("catalog"));
                lv.setVendor(rs.getString("vendor"));
                lv.setBarcode(rs.getString("barcode"));
                String s = rs.getString("amount");
                if (s != null) {
                    lv.setAmount(s);
                }
                s = rs.getString("price");
                if (s != null) {
                    lv.setPrice(s);
                }
                l2.add(lv);

            }

            query = new StringBuilder();
            // Formats the total with two decimals and leading padding, for example 1234.5 becomes
            // " 1234.50". A total with more than nine integer digits cannot fit this format.
            query.append("select l.laboratory_id,sum(o.amount) as amount,to_char(sum(o.price),'999999999.99') as price ");
            query.append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o,INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and v.vendor_id=i.vendor_id and ");
            // Unlike the item query, this is an inner join with the filter in WHERE, so only
            // laboratories with matching orders return a row.
            query.append("o.item_id=i.item_id and ").append("o.description is null and ").append("o.action_off_id is not null ").append(filter).append(" ");
            query.append("group by l.laboratory_id");

            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            inventoryValuationParameters(ps);

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;

            }

            while (rs.next()) {
                long laboratory_id = rs.getLong("laboratory_id");
                ValuationSum l1 = laboratoryNames.get(laboratory_id);
                // Totals are stored only for laboratories already seen in the item query. Any
                // others are ignored.
                if (l1 != null) {
                    l1.setAmount(rs.getString("amount"));
                    l1.setPrice(rs.getString("price"));
                }
            }

            query = new StringBuilder();
            query.append("select c.category_id,sum(o.amount) as amount,to_char(sum(o.price),'999999999.99') as price ");
            query.append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o,INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and v.vendor_id=i.vendor_id and ");
            query.append("o.item_id=i.item_id and ").append("o.description is null and ").append("o.action_off_id is not null ").append(filter).append(" ");
            query.append("group by c.category_id");

            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            inventoryValuationParameters(ps);

            rs = ps.executeQuery();
            if (rs == null) {
                return SUCCESS;

            }

            while (rs.next()) {
                long category_id = rs.getLong("category_id");
                // The same rule applies to categories: the total is kept only if the item query
                // created that category's entry.
                ValuationSum l1 = categoryNames.get(category_id);
                if (l1 != null) {
                    l1.setAmount(rs.getString("amount"));
                    l1.setPrice(rs.getString("price"));
                }
            }

            query = new StringBuilder();
            // Groups the orders by the first seven characters of completed, one bucket per month
            // prefix of the stored text.
            query.append("select l.laboratory_id,c.category_id,sum(o.price) as price,substring(o.completed from 1 for 7) as completed ");
            query.append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o,INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and v.vendor_id=i.vendor_id and ");
            query.append("o.item_id=i.item_id and ").append("o.description is null and ").append("o.action_off_id is not null ").append(filter).append(" ");
            query.append("group by l.laboratory_id,c.category_id,substring(o.completed from 1 for 7) ");
            query.append("order by l.name,c.name");

            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            inventoryValuationParameters(ps);

            rs = ps.executeQuery();

            if (rs == null) {
                return SUCCESS;
            }

            // grandDates iterates its keys in sorted order. The index values are handed out in the
            // order the rows arrive, and rows are sorted by name, so an index does not follow the
            // month order.
            grandDates = new TreeMap<String, Long>();

            grandTotals = new HashMap<Long, Map<Long, Map<Long, String>>>();

            // Each distinct month gets a running index in grandDates.
            Long enddated = 0l;

            while (rs.next()) {

                long laboratory_id = rs.getLong("laboratory_id");
                long category_id = rs.getLong("category_id");

                Map<Long, Map<Long, String>> lm = grandTotals.get(laboratory_id);
                if (lm == null) {
                    grandTotals.put(laboratory_id, lm = new LinkedHashMap<Long, Map<Long, String>>());
                }

                Map<Long, String> lc = lm.get(category_id);
                if (lc == null) {
                    lm.put(category_id, lc = new LinkedHashMap<Long, String>());
                }

                String key = rs.getString("completed");
                String value = rs.getString("price");

                Long cnt = grandDates.get(key);
                if (cnt == null) {
                    grandDates.put(key, cnt = enddated++);
                }
                // A later row with the same index replaces the earlier one. The grouping returns
                // one row per laboratory, category and month, so that does not happen here.
                lc.put(cnt, value);

            }

            query = new StringBuilder();
            query.append("select l.laboratory_id,sum(o.price) as price,substring(o.completed from 1 for 7) as completed ");
            query.append("from ");
            query.append("INV_Laboratory l,INV_Category c,INV_Item i,INV_Order o,INV_Vendor v ");
            query.append("where ");
            query.append("l.laboratory_id ").append(inLaboratory()).append(" and ");
            query.append("c.laboratory_id=l.laboratory_id and ");
            query.append("i.category_id=c.category_id and v.vendor_id=i.vendor_id and ");
            query.append("o.item_id=i.item_id and ").append("o.description is null and ").append("o.action_off_id is not null ").append(filter).append(" ");
            query.append("group by l.laboratory_id,substring(o.completed from 1 for 7) ");
            query.append("order by l.name");

            ps = ((HibernateEntityManager) structureService.getEntityManager()).getSession().connection().prepareStatement(query.toString());

            inventoryValuationParameters(ps);

            rs = ps.executeQuery();

            if (rs == null) {
                return SUCCESS;
            }

            // The inner map is a HashMap keyed by the month index, so lookups should go by index
            // and not by iteration order.
            grandInventory = new HashMap<Long, Map<Long, String>>();

            while (rs.next()) {

                long laboratory_id = rs.getLong("laboratory_id");
                Map<Long, String> cd = grandInventory.get(laboratory_id);

                if (cd == null) {
                    grandInventory.put(laboratory_id, cd = new HashMap<Long, String>());
                }

                String key = rs.getString("completed");
                String value = rs.getString("price");

                Long cnt = grandDates.get(key);
                // Months that never appeared in the per-category query are dropped. Both queries
                // use the same filter, so every month found here should already have an index.
                if (cnt != null) {
                    cd.put(cnt, value);
                }

            }

        } catch (Exception e) {
            // A failure in any query leaves the maps from the later steps unset or partly filled.
            e.printStackTrace();
        }

        name = "inventoryValuation";

        return SUCCESS;

    }

}
