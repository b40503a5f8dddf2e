/*
 * STAND-IN for a session of the O3 cube server, which is no part of this project. A cube is a CSV
 * file whose first line names its columns. SELECT <measure>[, ...] FROM <cube> [ROWS <dim>[, ...]]
 * [COLS <dim>[, ...]] sums the measures by members; FROM <cube> alone gives the cube's info.
 */
package o3server;

import com.dorvaza.o3.jdbc.thin.CubeInfoFetchRow;
import com.dorvaza.o3.jdbc.thin.DataFetchRow;
import com.dorvaza.o3.jdbc.thin.FetchResult;
import com.dorvaza.o3.jdbc.thin.O3DriverOperation;
import com.dorvaza.o3.jdbc.thin.O3DriverOperationType;
import com.dorvaza.o3.jdbc.thin.O3DriverSession;
import com.dorvaza.o3.jdbc.thin.O3ThinResult;
import com.dorvaza.o3.jdbc.thin.PrepareResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class O3Session implements O3DriverSession {
    private static final Pattern QUERY = Pattern.compile(
            "(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(.+?)(?:\\s+ROWS\\s+(.+?))?(?:\\s+COLS\\s+(.+?))?\\s*");
    private static final Pattern INFO = Pattern.compile("(?is)\\s*FROM\\s+(.+?)\\s*");

    private final File cubes;
    private String prepared;
    private List<DataFetchRow> rows = new ArrayList<>();
    private CubeInfoFetchRow info;
    // The next row to send.
    private int cursor;
    private int fetchSize;

    public O3Session(File cubes) {
        this.cubes = cubes;
    }

    public boolean login(Properties props, int driverType) throws RemoteException {
        String password = users().getProperty(props.getProperty(USER_PROP));
        return password != null && password.equals(props.getProperty(PASSWORD_PROP));
    }

    // The trusted login checks only that the user is listed.
    public boolean trustedLogin(String user) throws RemoteException {
        return users().containsKey(user);
    }

    private Properties users() throws RemoteException {
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(new File(cubes, "users.properties"))) {
            users.load(in);
        } catch (IOException e) {
            throw new RemoteException(e.getMessage(), e);
        }
        return users;
    }

    public PrepareResult prepare(String sql) {
        prepared = sql;
        return new PrepareResult(sql.length() - sql.replace("?", "").length());
    }

    // Each parameter takes the place of a '?', in order; a null leaves it empty.
    public O3ThinResult execute(Object[] params, int fetchSize) throws SQLException, RemoteException {
        StringBuilder sql = new StringBuilder();
        int p = 0;
        for (char c : prepared.toCharArray()) {
            if (c != '?') {
                sql.append(c);
            } else if (params[p++] != null) {
                sql.append(params[p - 1]);
            }
        }
        return execute(sql.toString(), fetchSize);
    }

    public O3ThinResult execute(String sql, int fetchSize) throws SQLException, RemoteException {
        this.fetchSize = fetchSize;
        cursor = 0;
        rows = new ArrayList<>();
        info = null;
        Matcher m = INFO.matcher(sql);
        if (m.matches()) {
            File file = cubeFile(m.group(1));
            List<String> lines = read(file);
            info = new CubeInfoFetchRow(new int[] {Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.TIMESTAMP},
                    new Object[] {file.getName(), lines.get(0), lines.size() - 1, new Timestamp(file.lastModified())});
            return new O3ThinResult(fetchCubeInfo(), new String[] {"Cube", "Columns", "Facts", "Updated"},
                    info.getSqlTypes(), 0, true);
        }
        m = QUERY.matcher(sql);
        if (!m.matches()) {
            throw new SQLException("Cannot parse query: " + sql);
        }
        List<String> lines = read(cubeFile(m.group(2)));
        List<String> header = Arrays.asList(lines.get(0).trim().split("\\s*,\\s*"));
        int[] measures = columns(header, m.group(1));
        int[] rowDims = columns(header, m.group(3));
        int[] colDims = columns(header, m.group(4));

        // Sums of each measure, by ROWS members, then by COLS members, in the order first seen.
        Map<List<String>, Map<List<String>, double[]>> cells = new LinkedHashMap<>();
        Set<List<String>> colKeys = new LinkedHashSet<>();
        boolean[] dates = new boolean[rowDims.length];
        Arrays.fill(dates, true);
        for (String line : lines.subList(1, lines.size())) {
            String[] fact = line.split("\\s*,\\s*", -1);
            List<String> colKey = members(fact, colDims);
            colKeys.add(colKey);
            double[] sums = cells.computeIfAbsent(members(fact, rowDims), k -> new HashMap<>())
                    .computeIfAbsent(colKey, k -> new double[measures.length]);
            for (int i = 0; i < measures.length; i++) {
                sums[i] += Double.parseDouble(fact[measures[i]]);
            }
            for (int i = 0; i < rowDims.length; i++) {
                dates[i] &= fact[rowDims[i]].matches("\\d{4}-\\d{2}-\\d{2}");
            }
        }

        List<String> names = new ArrayList<>();
        int[] types = new int[rowDims.length + colKeys.size() * measures.length];
        for (int i = 0; i < rowDims.length; i++) {
            names.add(header.get(rowDims[i]));
            types[i] = dates[i] ? Types.DATE : Types.VARCHAR;
        }
        for (List<String> colKey : colKeys) {
            for (int measure : measures) {
                types[names.size()] = Types.DOUBLE;
                List<String> name = new ArrayList<>(colKey);
                if (colKey.isEmpty() || measures.length > 1) {
                    name.add(header.get(measure));
                }
                names.add(String.join(" ", name));
            }
        }
        for (Map.Entry<List<String>, Map<List<String>, double[]>> row : cells.entrySet()) {
            double[] data = new double[types.length - rowDims.length];
            int d = 0;
            for (List<String> colKey : colKeys) {
                double[] sums = row.getValue().get(colKey);
                for (int i = 0; i < measures.length; i++) {
                    // A cell with no facts is sent as the null mark.
                    data[d++] = sums == null ? Double.NEGATIVE_INFINITY : sums[i];
                }
            }
            rows.add(new DataFetchRow(row.getKey().toArray(new String[0]), data));
        }
        return new O3ThinResult(batch(), names.toArray(new String[0]), types, rowDims.length);
    }

    private File cubeFile(String name) {
        return new File(cubes, new File(name).getName());
    }

    private static List<String> read(File file) throws RemoteException {
        try {
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    private static int[] columns(List<String> header, String list) throws SQLException {
        if (list == null) {
            return new int[0];
        }
        String[] names = list.trim().split("\\s*,\\s*");
        int[] columns = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            columns[i] = header.indexOf(names[i]);
            if (columns[i] < 0) {
                throw new SQLException("Unknown column: " + names[i]);
            }
        }
        return columns;
    }

    private static List<String> members(String[] fact, int[] dims) {
        List<String> members = new ArrayList<>();
        for (int dim : dims) {
            members.add(fact[dim]);
        }
        return members;
    }

    private FetchResult batch() {
        int end = Math.min(rows.size(), cursor + fetchSize);
        FetchResult batch = new FetchResult(rows.subList(cursor, end).toArray(new DataFetchRow[0]));
        cursor = end;
        return batch;
    }

    public FetchResult fetch() {
        return info != null ? fetchCubeInfo() : batch();
    }

    public FetchResult fetchCubeInfo() {
        return new FetchResult(new CubeInfoFetchRow[] {info});
    }

    public FetchResult executeOperation(O3DriverOperation operation) {
        int target = operation.getType() == O3DriverOperationType.FIRST ? 0 : cursor + operation.getArgument();
        cursor = Math.max(0, Math.min(rows.size(), target));
        return batch();
    }

    public void close() {
    }
}
