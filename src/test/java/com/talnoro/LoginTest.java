/*
 * Tests login and logout with the seeded admin account, refused credentials, and the trial limit
 * measured from the first recorded login.
 */
package com.talnoro;

import com.talnoro.pts.model.User;

public class LoginTest extends ActionTest {

	public void testSeededUserLogsInAndOut() throws Exception {
		login("admin", "admin");
		// A successful login redirects to the inventory page with task 1 and stores the User and a
		// UserLevel of 1 in the session.
		assertEquals("/inventory?task=1", response.getRedirectedUrl());
		assertEquals("admin", ((User) session.get("User")).getName());
		assertEquals(1L, session.get("UserLevel"));
		call("/logout");
		assertNull(session.get("User"));
	}

	public void testWrongPasswordOrEmptyUsernameIsRefused() throws Exception {
		call("/ccl", "username", "admin", "password", "wrong");
		assertEquals("login", result);
		assertEquals("Incorrect Username or Password", getLoginMessage());
		// An empty username gets the same message as a wrong password.
		call("/ccl", "username", "", "password", "admin");
		assertEquals("login", result);
		assertEquals("Incorrect Username or Password", getLoginMessage());
		assertNull(session.get("User"));
	}

	public void testTrialEndsSixtyDaysAfterFirstLogin() throws Exception {
		// Inserts a login record dated 61 days back for user 1, one day past the sixty-day trial;
		// the now() and interval syntax is PostgreSQL.
		Long id = jdbc.queryForObject("insert into use_userlogged(user_id,host,cdate) values (?,?,now() - interval '61 days') returning userlogged_id", Long.class, 1L, "test");
		try {
			call("/ccl", "username", "admin", "password", "admin");
			assertEquals("expired", result);
			assertNull(session.get("User"));
		} finally {
			// The inserted record is removed in finally so later logins are not seen as expired.
			jdbc.update("delete from use_userlogged where userlogged_id=?", id);
		}
	}

	/**
	 * Reads the message the Login action leaves in its incorrect field.
	 */
	private String getLoginMessage() {
		return ((com.talnoro.action.Login) action).incorrect;
	}
}
