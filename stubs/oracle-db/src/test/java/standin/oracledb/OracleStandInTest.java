package standin.oracledb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OracleStandInTest {
    private static final String URL = "jdbc:oracle:thin:@//localhost:1521/freepdb1";

    @TempDir
    static Path dir;

    @BeforeAll
    static void standIn() {
        System.setProperty("oracle.standin.dir", dir.toString());
        Functions.REGISTRY.put("STANDIN_TEST.TWICE", OracleStandInTest.class.getName() + ".twice");
    }

    public static String twice(String s) {
        return s + s;
    }

    @Test
    void firstLogonCreatesTheUserALaterOneNeedsItsPassword() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL, "scott", "tiger")) {
            assertEquals("SCOTT", c.getSchema());
            assertEquals("SCOTT", query(c, "select sys_context('userenv', 'current_schema') from dual").get(0));
        }
        DriverManager.getConnection(URL, "SCOTT", "tiger").close();
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL, "scott", "lion"));
        assertEquals(1017, e.getErrorCode());
    }

    @Test
    void dataPersistsAcrossConnections() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL, "keep", "pw"); Statement s = c.createStatement()) {
            s.execute("create table NOTES (TEXT varchar2(20))");
            s.execute("insert into NOTES values ('kept')");
        }
        try (Connection c = DriverManager.getConnection(URL, "keep", "pw")) {
            assertEquals(List.of("kept"), query(c, "select TEXT from NOTES"));
            SQLException e = assertThrows(SQLException.class, () -> query(c, "select * from NO_SUCH_TABLE"));
            assertEquals("ORA-00942: table or view does not exist", e.getMessage());
        }
    }

    @Test
    void allObjectsSeesTablesAndKeptUnits() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL, "hr", "hr"); Statement s = c.createStatement()) {
            s.execute("create table EMP (ID number(6) not null, NAME varchar2(30))");
            s.execute("create or replace editionable procedure hr.raise_pay(p number) is begin null; end;");
            String objects = "select OBJECT_NAME || ' ' || OBJECT_TYPE || ' ' || STATUS from ALL_OBJECTS "
                    + "where OWNER = 'HR' order by 1";
            assertEquals(List.of("EMP TABLE VALID", "RAISE_PAY PROCEDURE VALID"), query(c, objects));
            assertEquals(List.of("ID NUMBER 22 N", "NAME VARCHAR2 30 Y"), query(c, "select COLUMN_NAME || ' ' "
                    + "|| DATA_TYPE || ' ' || DATA_LENGTH || ' ' || NULLABLE from USER_TAB_COLUMNS order by COLUMN_ID"));
            s.execute("drop procedure RAISE_PAY");
            assertEquals(List.of("EMP TABLE VALID"), query(c, objects));
        }
    }

    @Test
    void anonymousBlocksAreRefused() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL, "blocks", "pw"); Statement s = c.createStatement()) {
            assertEquals(6550, assertThrows(SQLException.class, () -> s.execute("begin null; end;")).getErrorCode());
        }
    }

    @Test
    void registeredFunctionsAnswerCalls() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL, "calls", "pw")) {
            for (String sql : new String[] { "{? = call standin_test.twice(?)}", "begin ? := standin_test.twice(?); end;" }) {
                CallableStatement cs = c.prepareCall(sql);
                cs.registerOutParameter(1, Types.CLOB);
                cs.setString(2, "ab");
                cs.execute();
                assertEquals("abab", ((oracle.jdbc.OracleCallableStatement) cs).getCLOB(1).getSubString(1, 4));
            }
        }
    }

    @Test
    void saysItIsOracle19() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL, "meta", "pw")) {
            DatabaseMetaData md = c.getMetaData();
            assertEquals("Oracle", md.getDatabaseProductName());
            assertEquals(19, md.getDatabaseMajorVersion());
            CallableStatement cs = c.prepareCall("{call DBMS_UTILITY.DB_VERSION(?,?)}");
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.registerOutParameter(2, Types.VARCHAR);
            cs.execute();
            assertEquals("19.0.0", cs.getString(2));
        }
    }

    private static List<String> query(Connection c, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }
}
