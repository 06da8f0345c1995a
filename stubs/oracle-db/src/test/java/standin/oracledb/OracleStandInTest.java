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

import liquibase.CatalogAndSchema;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.snapshot.SnapshotControl;
import liquibase.snapshot.SnapshotGeneratorFactory;
import liquibase.structure.core.Column;
import liquibase.structure.core.ForeignKey;
import liquibase.structure.core.Index;
import liquibase.structure.core.Table;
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

    @Test
    void addKeyMakesItsColumnsNotNullAndTakesTheNamedIndexPlace() throws SQLException {
        try (Connection c = DriverManager.getConnection(URL, "keys", "pw"); Statement s = c.createStatement()) {
            s.execute("create table T (ID number(10), N varchar2(10))");
            s.execute("create unique index T_PK on T (ID)");
            s.execute("alter table T add constraint T_PK primary key (ID) using index T_PK");
            assertEquals(List.of("N"), query(c, "select NULLABLE from ALL_TAB_COLS where TABLE_NAME = 'T' and COLUMN_NAME = 'ID'"));
            assertEquals(List.of("T_PK UNIQUE"), query(c, "select INDEX_NAME || ' ' || UNIQUENESS from ALL_INDEXES where TABLE_NAME = 'T'"));
            assertEquals(List.of("T_PK P T_PK ID"), query(c, "select k.CONSTRAINT_NAME || ' ' || CONSTRAINT_TYPE || ' ' || INDEX_NAME "
                    + "|| ' ' || COLUMN_NAME from ALL_CONSTRAINTS k join ALL_CONS_COLUMNS c using (OWNER, CONSTRAINT_NAME)"));
            s.execute("alter table T drop primary key drop index");
            s.execute("drop table T cascade constraints purge");
        }
    }

    @Test
    void liquibaseSnapshotSeesKeysIndexesCommentsAndOracleTypes() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "snap", "pw"); Statement s = c.createStatement()) {
            s.execute("create table DEPT (ID number(10) primary key)");
            s.execute("create table EMP (ID number(10) constraint EMP_PK primary key, EMAIL varchar2(100), DEPT_ID number(10) "
                    + "constraint EMP_DEPT_FK references DEPT (ID))");
            s.execute("comment on column EMP.EMAIL is 'mail'");
            s.execute("create index EMP_EMAIL_IX on EMP (EMAIL)");
            Database db = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(c));
            Table emp = SnapshotGeneratorFactory.getInstance().createSnapshot(new CatalogAndSchema(null, "SNAP"), db,
                    new SnapshotControl(db)).get(new Table(null, "SNAP", "EMP"));
            assertEquals("EMP_PK [EMP_DEPT_FK] [EMP_EMAIL_IX, EMP_PK]", emp.getPrimaryKey().getName() + " "
                    + emp.getOutgoingForeignKeys().stream().map(ForeignKey::getName).toList() + " "
                    + emp.getIndexes().stream().map(Index::getName).sorted().toList());
            Column email = emp.getColumn("EMAIL");
            assertEquals("VARCHAR(100 BYTE) mail NUMBER(10, 0)", email.getType() + " " + email.getRemarks() + " "
                    + emp.getColumn("ID").getType());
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
