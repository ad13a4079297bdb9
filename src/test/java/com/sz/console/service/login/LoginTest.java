/*
 * Checks the two admin login actions through xplatform requests. AdminLoginAction checks the
 * FSP_ADMIN table and FileAdminLoginAction checks conf/admin-auth.properties, each seeded with one
 * user before the tests. Passwords travel Base64-encoded. Each action must accept only its own
 * user, and every failure must give ErrorCode -1, a message and no ds_userInfo dataset.
 */
package com.sz.console.service.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sz.console.ConsoleTestSupport;
import com.sz.ui.PlatformXml;
import com.tobesoft.xplatform.data.DataSet;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** XPlatformFSPAdminLoginAction over the database (AdminLoginAction) and over the auth file (FileAdminLoginAction). */
class LoginTest extends ConsoleTestSupport {

	@BeforeAll
	static void users() throws Exception {
		sql("INSERT INTO FSP_ADMIN (USER_ID, PWD, USER_NM) VALUES (?, ?, ?)", "admin", "s3cret", "Admin One");
		// The user is appended after a leading newline, so it starts a line of its own even if the
		// copied file has no final newline.
		Files.write(sHome.resolve("conf/admin-auth.properties"), "\nfileadmin=filepass\n".getBytes(StandardCharsets.ISO_8859_1),
				StandardOpenOption.APPEND);
	}

	private static PlatformXml login(String action, String user, String pwd) {
		// Pwd is sent as the Base64 text of the password's UTF-8 bytes.
		return request("xplatform", action, "cmd", "login", "UserID", user,
				"Pwd", Base64.getEncoder().encodeToString(pwd.getBytes(StandardCharsets.UTF_8)));
	}

	private static void assertFails(PlatformXml out, String msg) {
		assertEquals("-1", out.getParameter("ErrorCode"));
		assertEquals(msg, out.getParameter("ErrorMsg"));
		assertNull(out.getDataset("ds_userInfo"));
	}

	@Test
	void databaseLogin() {
		PlatformXml out = login("AdminLoginAction", "admin", "s3cret");
		assertEquals("0", out.getParameter("ErrorCode"));
		assertEquals("ok", out.getParameter("ErrorMsg"));
		DataSet ds = (DataSet) out.getDataset("ds_userInfo");
		assertEquals(1, ds.getRowCount());
		assertEquals("admin", ds.getString(0, "USER_ID"));
		assertEquals("Admin One", ds.getString(0, "USER_NM"));

		assertFails(login("AdminLoginAction", "admin", "wrong"), "It failed to logon.");
		// A password holding quotes and an OR condition is refused like any wrong one.
		assertFails(login("AdminLoginAction", "admin", "' OR '1'='1"), "It failed to logon.");
		// Users from the properties file are unknown to the database action; the reverse is
		// checked in fileLogin.
		assertFails(login("AdminLoginAction", "fileadmin", "filepass"), "It failed to logon.");
	}

	@Test
	void fileLogin() {
		PlatformXml out = login("FileAdminLoginAction", "fileadmin", "filepass");
		assertEquals("0", out.getParameter("ErrorCode"));
		DataSet ds = (DataSet) out.getDataset("ds_userInfo");
		assertEquals(1, ds.getRowCount());
		assertEquals("fileadmin", ds.getString(0, "USER_ID"));

		assertFails(login("FileAdminLoginAction", "fileadmin", "wrong"), "It failed to logon.");
		assertFails(login("FileAdminLoginAction", "admin", "s3cret"), "It failed to logon.");
	}

	@Test
	void requiredValues() {
		assertFails(login("AdminLoginAction", "", "s3cret"), "Required value[UserID] is empty.");
		// Leaving the UserID parameter out gives the same message as sending it empty.
		assertFails(request("xplatform", "FileAdminLoginAction", "cmd", "login", "Pwd", "ZmlsZXBhc3M="),
				"Required value[UserID] is empty.");
		// An empty Pwd is reported by name, even though the UserID exists.
		assertFails(request("xplatform", "AdminLoginAction", "cmd", "login", "UserID", "admin", "Pwd", ""),
				"Required value[Pwd] is empty.");
	}
}
