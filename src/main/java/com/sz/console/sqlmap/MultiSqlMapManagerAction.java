/*
 * Serves console commands for several databases. doAction checks the request, then calls by
 * reflection the method whose name arrives in cmd; getDeclaredMethod finds only methods declared
 * in the runtime class itself. login checks the configured credentials and returns which actions
 * are enabled, sqlGroupList returns SQL map groups, and dbList lists each configured database. The
 * database arrays are parallel: entry i of the service names, action names and login flags all
 * describe the same database.
 */
package com.sz.console.sqlmap;

import com.sz.console.DatasetCreatorUtility;
import com.sz.core.ServiceBase;
import com.sz.ui.Action;
import com.sz.ui.BusinessContext;
import com.tobesoft.platform.data.Dataset;

import java.util.Iterator;
import java.util.Properties;

/**
 * 여러 데이터베이스의 sqlmap을 관리하기 위한 액션 입니다.
 */
public class MultiSqlMapManagerAction extends ServiceBase implements Action {
    /**
     * Response charset, applied in doAction before any command runs.
     */
    protected String mChartset = "euc-kr";

    /**
     * 사용될 데이터베이스 jdbcConnectionFactory 서비스
     */
    protected String mJdbcConnectionServiceName[];

    /**
     * 사용될 데이터베이스 sqlmap에 접근할 actionName
     */
    protected String mSqlManagerActionName[];

    /**
     * action 별 사용 여부 프로퍼티
     */
    protected Properties mUseActionProperties;

    /**
     * When null or empty, login skips the credential check and accepts anyone.
     */
    protected String mSqlmapUser;
    protected String mSqlmapPwd;
    /**
     * Per-database login flag, indexed like mJdbcConnectionServiceName; when null, dbList reports
     * false for every database.
     */
    protected boolean[] mDatabaseLogin;

    public void setSqlmapUser(String sqlmapUser) {
        mSqlmapUser = sqlmapUser;
    }

    public String getSqlmapUser() {
        return mSqlmapUser;
    }

    public void setSqlmapPwd(String sqlmapPwd) {
        mSqlmapPwd = sqlmapPwd;
    }

    public String getSqlmapPwd() {
        return mSqlmapPwd;
    }

    public String[] getSqlManagerActionNames() {
        return mSqlManagerActionName;
    }

    public void setSqlManagerActionNames(String actionName[]) {
        mSqlManagerActionName = actionName;
    }

    public String[] getJdbcConnectionServiceNames() {
        return mJdbcConnectionServiceName;
    }

    public void setJdbcConnectionServiceNames(String serviceName[]) {
        mJdbcConnectionServiceName = serviceName;
    }

    public void setDatabaseLogin(boolean[] needLogin) {
        mDatabaseLogin = needLogin;
    }

    public boolean[] getDatabaseLogin() {
        return mDatabaseLogin;
    }

    public void setUseActionProperties(Properties p) {
        mUseActionProperties = p;
    }

    public Properties getUseActionProperties() {
        return mUseActionProperties;
    }


    public void doAction(BusinessContext context) throws Exception {
        context.setCharset(mChartset);

        String command = context.getInputString("cmd");
        // The name doAction is refused so a request cannot make the dispatcher call itself.
        if (command == null || command.equals("") || command.equals("doAction")) {
            context.makeErrorResult(getMessageRecordFactory().findEmbedMessage("COMSVC0001", "command"));
            return;
        }

        String needLogin = context.getInputString("g_needLogin");
        String isLogin = context.getInputString("g_login");
        // Only the exact value Y in g_needLogin demands a login; then anything but Y in g_login
        // fails with code -200 before any command runs.
        if (needLogin != null && needLogin.equals("Y") && (isLogin == null || !isLogin.equals("Y"))) {
            context.makeErrorResult(-200, "need login.");
            return;
        }

        // command 처리
        this.getClass().getDeclaredMethod(command, new Class[]{BusinessContext.class}).invoke(this, new Object[]{context});
    }

    public void sqlGroupList(BusinessContext context) throws Exception {
        context.addOutput("ds_groupList", DatasetCreatorUtility.makeSqlGroupList(context.getInputString("groupName")));
    }

    public void login(BusinessContext context) throws Exception {
        if (mSqlmapUser != null && !mSqlmapUser.equals("")) {
            Dataset form = (Dataset) context.getInputObject("ds_login");
            // USER_ID and PWD come from row 0 of ds_login. A null mSqlmapPwd makes every password
            // check fail.
            if (!mSqlmapUser.equals(form.getColumnAsString(0, "USER_ID"))) {
                context.makeErrorResult("사용자 아이디가 올바르지 않습니다.");
                return;
            }

            if (mSqlmapPwd == null || !mSqlmapPwd.equals(form.getColumnAsString(0, "PWD"))) {
                context.makeErrorResult("비밀번호가 올바르지 않습니다.");
                return;
            }
        }

        Dataset ds_action = new Dataset("ds_action");
        ds_action.addColumn("action_id", (short) 1, 10);
        ds_action.addColumn("use_prop", (short) 1, 10);
        // Each property becomes one row holding the action id and its value, in the unspecified
        // key order of Properties; with no properties, ds_action has columns only.
        if (mUseActionProperties != null && mUseActionProperties.size() > 0) {
            Iterator iter = mUseActionProperties.keySet().iterator();
            int seq = -1;
            String action_id = null;
            while (iter.hasNext()) {
                seq = ds_action.appendRow();
                action_id = (String) iter.next();
                ds_action.setColumn(seq, "action_id", action_id);
                ds_action.setColumn(seq, "use_prop", mUseActionProperties.getProperty(action_id));
            }
        }

        context.addOutput("ds_action", ds_action);
        context.makeSuccessResult("OK");
    }

    public void dbList(BusinessContext context) throws Exception {
        Dataset ds_dbList = new Dataset("ds_dbList");

        ds_dbList.addColumn("jdbcFactoryName", (short) 1, 100);
        ds_dbList.addColumn("jdbcFactory", (short) 1, 100);
        ds_dbList.addColumn("actionName", (short) 1, 100);
        ds_dbList.addColumn("needLogin", (short) 1, 100);

        int pos = 0;
        for (int i = 0; i < mJdbcConnectionServiceName.length; i++) {
            pos = ds_dbList.appendRow();
            // "이름=서비스" 형식이면 이름과 서비스를 나누어 설정
            if (mJdbcConnectionServiceName[i] != null && (pos = mJdbcConnectionServiceName[i].indexOf("=")) != -1) {
                ds_dbList.setColumn(i, "jdbcFactoryName", mJdbcConnectionServiceName[i].substring(0, pos));
                ds_dbList.setColumn(i, "jdbcFactory", mJdbcConnectionServiceName[i].substring(pos + 1));
            } else {
                ds_dbList.setColumn(i, "jdbcFactoryName", mJdbcConnectionServiceName[i]);
                ds_dbList.setColumn(i, "jdbcFactory", mJdbcConnectionServiceName[i]);
            }

            // mSqlManagerActionName, and mDatabaseLogin when set, need at least as many entries as
            // mJdbcConnectionServiceName.
            ds_dbList.setColumn(i, "actionName", mSqlManagerActionName[i]);
            ds_dbList.setColumn(i, "needLogin", mDatabaseLogin == null ? "false" : String.valueOf(mDatabaseLogin[i]));
        }

        context.addOutput(ds_dbList);
    }
}
