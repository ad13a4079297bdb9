-- Administrators of the console, read by the login sqlmap (conf/sqlmap/adminLogin.xml).
CREATE TABLE IF NOT EXISTS FSP_ADMIN (
	USER_ID VARCHAR(50) NOT NULL PRIMARY KEY,
	PWD VARCHAR(100) NOT NULL,
	USER_NM VARCHAR(100)
);
