// Stand-in for the SQL-map engine's executor: runs a request's record on a connection, results as platform datasets.
package com.sz.service.sqlmap;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlExecutor {
	private static final Pattern PLACEHOLDER = Pattern.compile("#([A-Za-z_][A-Za-z0-9_.]*)#");

	private final Connection mConnection;
	private final SqlResultMaker mResultMaker;

	/** @param platform 1 = MiPlatform Dataset, 3 = XPlatform DataSet */
	public SqlExecutor(Connection connection, int platform) {
		mConnection = connection;
		mResultMaker = SqlResultMaker.forPlatform(platform);
	}

	/** A record's statement with its #NAME# placeholders turned into '?', and those names in order. */
	private record Statement(String sql, List<String> names) {
		static Statement of(SqlRequest request) {
			List<String> names = new ArrayList<>();
			Matcher matcher = PLACEHOLDER.matcher(request.getSqlRecord().getStatement());
			StringBuilder sql = new StringBuilder();
			while (matcher.find()) {
				names.add(matcher.group(1));
				matcher.appendReplacement(sql, "?");
			}
			matcher.appendTail(sql);
			return new Statement(sql.toString(), names);
		}
	}

	/** Runs the statement with row 0 of the input dataset; the result is a dataset named getOutputName(). */
	public SqlResult query(SqlRequest request) throws SQLException {
		Statement statement = Statement.of(request);
		try (PreparedStatement ps = mConnection.prepareStatement(statement.sql())) {
			bind(ps, 1, statement, request, inputDataSet(request), 0);
			try (ResultSet rs = ps.executeQuery()) {
				Object dataSet = mResultMaker.toDataSet(rs, request.getOutputName());
				return () -> dataSet;
			}
		}
	}

	/** Runs the statement once per input row (once when there is no input dataset); the rows affected. */
	public int execute(SqlRequest request) throws SQLException {
		return run(request, false);
	}

	/** Calls the procedure once per input row (once when there is no input dataset); the rows affected. */
	public int callableExecute(SqlRequest request) throws SQLException {
		return run(request, true);
	}

	/** Calls the procedure with row 0 of the input dataset; its first result set (a null result when none). */
	public SqlResult callableQuery(SqlRequest request) throws SQLException {
		List<Object> dataSets = call(request);
		Object dataSet = dataSets.isEmpty() ? null : dataSets.get(0);
		return () -> dataSet;
	}

	/**
	 * Calls the procedure with row 0 of the input dataset: a list of every result set (the first named getOutputName(),
	 * the next ones that name with _2, _3, ...), the dataset itself when there is one, null when none.
	 */
	public Object callableExecuteForObject(SqlRequest request) throws SQLException {
		List<Object> dataSets = call(request);
		if (dataSets.size() <= 1) {
			return dataSets.isEmpty() ? null : dataSets.get(0);
		}
		return mResultMaker.newList(dataSets);
	}

	/**
	 * Calls the function {? = call F(...)} (a statement not starting with '{' is wrapped so) with row 0 of the input
	 * dataset: a one-row dataset named getOutputName() holding the returned value in a column named as the record's
	 * first output column (RESULT when none).
	 */
	public Object callableFunction(SqlRequest request) throws SQLException {
		Statement statement = Statement.of(request);
		String sql = statement.sql().trim();
		if (!sql.startsWith("{")) {
			sql = "{? = call " + sql + "}";
		}
		SqlMapInOutParam[] outputs = request.getSqlRecord().getOutputColumns();
		String column = outputs.length > 0 ? outputs[0].getName() : "RESULT";
		int sqlType = outputs.length > 0 ? outputs[0].getSqlType() : Types.VARCHAR;
		try (CallableStatement cs = mConnection.prepareCall(sql)) {
			cs.registerOutParameter(1, sqlType);
			bind(cs, 2, statement, request, inputDataSet(request), 0);
			cs.execute();
			return mResultMaker.valueDataSet(request.getOutputName(), column, sqlType, cs.getObject(1));
		}
	}

	private int run(SqlRequest request, boolean callable) throws SQLException {
		Statement statement = Statement.of(request);
		Object input = inputDataSet(request);
		int rows = input == null ? 1 : mResultMaker.getRowCount(input);
		int count = 0;
		try (PreparedStatement ps = callable ? mConnection.prepareCall(statement.sql())
				: mConnection.prepareStatement(statement.sql())) {
			for (int row = 0; row < rows; row++) {
				bind(ps, 1, statement, request, input, row);
				if (callable) {
					ps.execute();
					count += Math.max(ps.getUpdateCount(), 0);
				} else {
					count += ps.executeUpdate();
				}
			}
		}
		return count;
	}

	/** Every result set of the call with row 0 of the input dataset, as datasets. */
	private List<Object> call(SqlRequest request) throws SQLException {
		Statement statement = Statement.of(request);
		String name = request.getOutputName();
		List<Object> dataSets = new ArrayList<>();
		try (CallableStatement cs = mConnection.prepareCall(statement.sql())) {
			bind(cs, 1, statement, request, inputDataSet(request), 0);
			boolean isResultSet = cs.execute();
			while (isResultSet || cs.getUpdateCount() != -1) {
				if (isResultSet) {
					try (ResultSet rs = cs.getResultSet()) {
						dataSets.add(mResultMaker.toDataSet(rs, dataSets.isEmpty() ? name : name + "_" + (dataSets.size() + 1)));
					}
				}
				isResultSet = cs.getMoreResults();
			}
		}
		return dataSets;
	}

	/** The dataset param named as the record's default input, else the only dataset param, else null. */
	private Object inputDataSet(SqlRequest request) {
		String inputName = request.getSqlRecord().getDefaultInputName();
		Object only = null;
		int count = 0;
		for (Map.Entry<String, Object> param : request.getParams().entrySet()) {
			Object value = param.getValue();
			if (mResultMaker.isDataSet(value)) {
				if (inputName != null && !inputName.equals("")
						&& (inputName.equals(param.getKey()) || inputName.equals(mResultMaker.getName(value)))) {
					return value;
				}
				only = value;
				count++;
			}
		}
		return count == 1 ? only : null;
	}

	/** Binds each placeholder, from parameter index first on, as a parameter value. */
	private void bind(PreparedStatement ps, int first, Statement statement, SqlRequest request, Object input, int row)
			throws SQLException {
		for (int i = 0; i < statement.names().size(); i++) {
			Object value = value(statement.names().get(i), request, input, row);
			if (value == null) {
				ps.setNull(first + i, Types.VARCHAR);
			} else {
				ps.setObject(first + i, value);
			}
		}
	}

	/**
	 * #DS.COL#: column COL of dataset param DS (the current row when DS is the input dataset, else row 0);
	 * #NAME#: the plain param NAME, else column NAME of the input dataset's current row; null when none.
	 */
	private Object value(String name, SqlRequest request, Object input, int row) {
		Map<String, Object> params = request.getParams();
		int dot = name.indexOf('.');
		if (dot > 0 && mResultMaker.isDataSet(params.get(name.substring(0, dot)))) {
			Object dataSet = params.get(name.substring(0, dot));
			return cell(dataSet, dataSet == input ? row : 0, name.substring(dot + 1));
		}
		if (params.containsKey(name) && !mResultMaker.isDataSet(params.get(name))) {
			return params.get(name);
		}
		return input == null ? null : cell(input, row, name);
	}

	private Object cell(Object dataSet, int row, String column) {
		return row < mResultMaker.getRowCount(dataSet) ? mResultMaker.get(dataSet, row, column) : null;
	}
}
