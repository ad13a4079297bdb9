/*
 * Exercises the MiPlatform multi-database front action in three ways: login against a configured
 * user and password, the database list that sends clients on to SqlMapManagerAction, and the
 * need-login guard. multi puts the cmd pair first and then the caller's name,value pairs. login
 * wraps one ds_login row. col and ds come from the sibling SqlMapManagerActionTest. The login test
 * changes the shared action's user, password and action properties, then clears them in finally so
 * later tests again meet an unconfigured action.
 */
package com.sz.console.sqlmap;

import static com.sz.console.sqlmap.SqlMapManagerActionTest.col;
import static com.sz.console.sqlmap.SqlMapManagerActionTest.ds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sz.console.ConsoleTestSupport;
import com.sz.ui.PlatformXml;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The jobs of MultiSqlMapManagerAction (its responses are written in euc-kr). */
class MultiSqlMapManagerActionTest extends ConsoleTestSupport {
	/**
	 * The params are name,value pairs copied in after index 2, so multi("dbList", none,
	 * "g_needLogin", "Y") sends cmd=dbList then g_needLogin=Y.
	 */
	static PlatformXml multi(String cmd, Object[] datasets, String... params) {
		String[] all = new String[params.length + 2];
		all[0] = "cmd";
		all[1] = cmd;
		System.arraycopy(params, 0, all, 2, params.length);
		return request("miplatform", "MultiSqlMapManagerAction", datasets, all);
	}

	static PlatformXml login(String user, String pwd) {
		return multi("login", new Object[] { ds("ds_login", "USER_ID,PWD", user, pwd) });
	}

	@Test
	void dbList() {
		PlatformXml r = multi("dbList", new Object[0]);
		assertEquals(List.of("H2"), col(r, "ds_dbList", "jdbcFactoryName"));
		assertEquals(List.of("Console#JdbcConnectionFactory;PUBLIC"), col(r, "ds_dbList", "jdbcFactory"));
		assertEquals(List.of("SqlMapManagerAction"), col(r, "ds_dbList", "actionName"));
		assertEquals(List.of("false"), col(r, "ds_dbList", "needLogin"));
	}

	@Test
	void login() {
		// without a configured user anyone gets in
		assertEquals(List.of(), col(login("anyone", "x"), "ds_action", "action_id"));
		// The action is fetched as a shared service, so these setters change every later request
		// until the finally block resets them to null.
		MultiSqlMapManagerAction action = (MultiSqlMapManagerAction) service("MultiSqlMapManagerAction");
		Properties use = new Properties();
		use.setProperty("SqlMapManagerAction", "Y");
		action.setSqlmapUser("admin");
		action.setSqlmapPwd("secret");
		action.setUseActionProperties(use);
		try {
			PlatformXml r = login("admin", "secret");
			assertEquals("OK", r.getParameter("ErrorMsg"));
			assertEquals(List.of("SqlMapManagerAction"), col(r, "ds_action", "action_id"));
			assertEquals(List.of("Y"), col(r, "ds_action", "use_prop"));
			// A wrong user id answers ErrorCode -1 with the user-id message and leaves out
			// ds_action altogether.
			r = login("guest", "secret");
			assertEquals("-1", r.getParameter("ErrorCode"));
			assertEquals("사용자 아이디가 올바르지 않습니다.", r.getParameter("ErrorMsg"));
			assertNull(r.getDataset("ds_action"));
			// The right user with a wrong password gets a different -1 message, so the two
			// failures can be told apart.
			r = login("admin", "wrong");
			assertEquals("-1", r.getParameter("ErrorCode"));
			assertEquals("비밀번호가 올바르지 않습니다.", r.getParameter("ErrorMsg"));
		} finally {
			action.setSqlmapUser(null);
			action.setSqlmapPwd(null);
			action.setUseActionProperties(null);
		}
	}

	@Test
	void needLoginGuard() {
		// With g_needLogin=Y and no g_login, the guard answers -200 before dbList runs, so no
		// ds_dbList comes back.
		PlatformXml r = multi("dbList", new Object[0], "g_needLogin", "Y");
		assertEquals("-200", r.getParameter("ErrorCode"));
		assertEquals("need login.", r.getParameter("ErrorMsg"));
		assertNull(r.getDataset("ds_dbList"));
		// g_login=N is refused just like a missing flag; only g_login=Y in the next request lets
		// the job through.
		assertEquals("-200", multi("dbList", new Object[0], "g_needLogin", "Y", "g_login", "N").getParameter("ErrorCode"));
		r = multi("sqlGroupList", new Object[0], "g_needLogin", "Y", "g_login", "Y");
		assertTrue(col(r, "ds_groupList", "groupName").contains("default"));
	}
}
