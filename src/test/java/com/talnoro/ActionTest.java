package com.talnoro;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.apache.struts2.StrutsSpringTestCase;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import com.opensymphony.xwork2.ActionProxy;

/**
 * Runs the actions through struts.xml and the Spring context against PostgreSQL, with one
 * EntityManager a call as OpenEntityManagerInViewFilter gives one a request.
 */
public abstract class ActionTest extends StrutsSpringTestCase {

	protected String result;
	protected Object action;
	protected JdbcTemplate jdbc;
	protected Map<String, Object> session = new HashMap<String, Object>();
	/** A name of this test and run, for the rows it makes. */
	protected final String tag = getClass().getSimpleName() + Long.toString(System.nanoTime(), 36);
	private EntityManagerFactory emf;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		emf = applicationContext.getBean(EntityManagerFactory.class);
		jdbc = new JdbcTemplate(applicationContext.getBean(DataSource.class));
	}

	@Override
	protected void tearDown() throws Exception {
		// This closes the EntityManager bound by the last call before the Spring context is torn
		// down.
		closeEntityManager();
		super.tearDown();
	}

	private void closeEntityManager() {
		// The guard lets tearDown run when no call bound an EntityManager, since unbindResource
		// throws when nothing is bound.
		if (TransactionSynchronizationManager.hasResource(emf))
			((EntityManagerHolder) TransactionSynchronizationManager.unbindResource(emf)).getEntityManager().close();
	}

	/** Calls an action with parameters (name, value, ...); a value that is no String goes in as it is, such as an uploaded File. */
	protected String call(String uri, Object... params) throws Exception {
		// bindResource throws if emf is already bound, so the previous call's EntityManager must
		// be closed first. Each call then starts as a fresh request would.
		closeEntityManager();
		TransactionSynchronizationManager.bindResource(emf, new EntityManagerHolder(emf.createEntityManager()));
		// Parameters and the response are reset so a reply holds only this call's output.
		request.removeAllParameters();
		response = new MockHttpServletResponse();
		// Parameters come in name and value pairs, so an odd count throws. Only string values can
		// go on the mock request.
		for (int i = 0; i < params.length; i += 2)
			if (params[i + 1] instanceof String)
				request.addParameter((String) params[i], (String) params[i + 1]);
		ActionProxy proxy = getActionProxy(uri);
		// Non-string values such as a File go straight into the invocation's parameters. This only
		// works after the proxy exists.
		Map<String, Object> parameters = proxy.getInvocation().getInvocationContext().getParameters();
		for (int i = 0; i < params.length; i += 2)
			if (!(params[i + 1] instanceof String))
				parameters.put((String) params[i], params[i + 1]);
		// The shared session map carries a login from call to call, and clearing it logs out.
		proxy.getInvocation().getInvocationContext().setSession(session);
		action = proxy.getAction();
		result = proxy.execute();
		return response.getContentAsString();
	}

	/** Adds a row through a jqGrid edit action and answers its id. */
	protected String add(String uri, String... params) throws Exception {
		Object[] all = new Object[params.length + 2];
		all[0] = "oper";
		all[1] = "add";
		System.arraycopy(params, 0, all, 2, params.length);
		// trim drops the trailing whitespace. Anything but digits, such as an error text, fails
		// with the reply shown.
		String id = call(uri, all).trim();
		assertTrue(uri + " answered " + id, id.matches("\\d+"));
		return id;
	}

	protected String addItem(String category, String vendor, String description, String amount) throws Exception {
		// Catalog and barcode are derived from the description, so "Serum" gives "C-Serum" and
		// "B-Serum".
		return add("/editItem", "category_id", category, "vendor", vendor, "description", description, "catalog", "C-" + description,
				"barcode", "B-" + description, "location", "Shelf", "amount", amount, "units", "ml", "threshold", "1", "expiration", "");
	}

	/** Places an order for an item under this test's PO number and answers the action's reply. */
	protected String order(String item, String amount, String price) throws Exception {
		String p = "value_add_" + item + "_";
		// Parameter names embed the item id, so item 17 gives value_add_17_order,
		// value_add_17_price and so on.
		return call("/placeOrder", p + "order", amount, p + "price", price, p + "ponumber", "PO-" + tag, p + "orderdate", "2026-12-01");
	}

	protected String orderOf(String item) {
		// queryForObject needs exactly one row, so this fails unless the item has a single order.
		return String.valueOf(jdbc.queryForObject("select order_id from inv_order where item_id=?", Long.class, Long.valueOf(item)));
	}

	protected void login(String username, String password) throws Exception {
		call("/ccl", "username", username, "password", password);
		assertEquals("success", result);
	}

}
