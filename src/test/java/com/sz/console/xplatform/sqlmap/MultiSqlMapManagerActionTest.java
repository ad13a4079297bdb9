/*
 * Repeats the login, database-list and need-login checks for the xplatform multi action. It reuses
 * call, ds, ok, fails, rows and NONE from the xplatform SqlMapManagerActionTest; rows joins the
 * listed columns of each row with "|". The login test configures the shared action's user,
 * password and action properties and resets them to null in finally.
 */
package com.sz.console.xplatform.sqlmap;

import static com.sz.console.xplatform.sqlmap.SqlMapManagerActionTest.NONE;
import static com.sz.console.xplatform.sqlmap.SqlMapManagerActionTest.ds;
import static com.sz.console.xplatform.sqlmap.SqlMapManagerActionTest.fails;
import static com.sz.console.xplatform.sqlmap.SqlMapManagerActionTest.ok;
import static com.sz.console.xplatform.sqlmap.SqlMapManagerActionTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sz.console.ConsoleTestSupport;
import com.sz.ui.PlatformXml;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** XMultiSqlMapManagerAction: login, the database list and the need-login guard (answers in euc-kr). */
public class MultiSqlMapManagerActionTest extends ConsoleTestSupport {
	private static PlatformXml call(String cmd, Object[] datasets, String... params) {
		return SqlMapManagerActionTest.call("XMultiSqlMapManagerAction", cmd, datasets, params);
	}

	private static PlatformXml login(String user, String pwd) {
		return call("login", new Object[] { ds("ds_login", "USER_ID,PWD", user, pwd) });
	}

	@Test
	void login() {
		// Without a configured user anyone gets in.
		ok(call("login", NONE));
		MultiSqlMapManagerAction action = (MultiSqlMapManagerAction) service("XMultiSqlMapManagerAction");
		Properties actions = new Properties();
		actions.setProperty("XSqlMapManagerAction", "Y");
		action.setSqlmapUser("admin");
		action.setSqlmapPwd("secret");
		action.setUseActionProperties(actions);
		try {
			// ok hands back the response, so its message and datasets can still be checked.
			PlatformXml r = ok(login("admin", "secret"));
			assertEquals("OK", r.getParameter("ErrorMsg"));
			assertEquals(List.of("XSqlMapManagerAction|Y"), rows(r, "ds_action", "action_id,use_prop"));
			fails(login("root", "secret"), "-1", "사용자 아이디가 올바르지 않습니다.");
			fails(login("admin", "wrong"), "-1", "비밀번호가 올바르지 않습니다.");
		} finally {
			action.setSqlmapUser(null);
			action.setSqlmapPwd(null);
			action.setUseActionProperties(null);
		}
	}

	@Test
	void dbList() {
		// The single database row points clients to XSqlMapManagerAction, with needLogin false.
		assertEquals(List.of("H2|Console#JdbcConnectionFactory;PUBLIC|XSqlMapManagerAction|false"),
				rows(ok(call("dbList", NONE)), "ds_dbList", "jdbcFactoryName,jdbcFactory,actionName,needLogin"));
	}

	@Test
	void needLoginGuard() {
		// With g_needLogin=Y, a missing g_login and g_login=N both get -200; only g_login=Y
		// passes.
		fails(call("dbList", NONE, "g_needLogin", "Y"), "-200", "need login.");
		fails(call("dbList", NONE, "g_needLogin", "Y", "g_login", "N"), "-200", "need login.");
		ok(call("dbList", NONE, "g_needLogin", "Y", "g_login", "Y"));
	}
}
