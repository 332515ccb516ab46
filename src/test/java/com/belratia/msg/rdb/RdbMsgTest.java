/*
 * Runs RDB-type messages against a named in-memory H2 database that setUp fills before each test
 * and tearDown empties after it. Messages are declared as property lines plus a <!TABLE ...> line
 * through MsgDecl.declare, and init is called before any data is read or set. An input message
 * with a SELECT reads rows addressed by paths under the table name. An output message with INSERT
 * or UPDATE takes values set at those paths, renders its SQL on write and runs it on submit.
 * Parameter replacement and the check of statement against direction are run on their own.
 */
package com.belratia.msg.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belratia.common.lang.XData;
import com.belratia.common.lang.XInteger;
import com.belratia.common.lang.XString;
import com.belratia.common.util.Properties;
import com.belratia.msg.BaseMessage;
import com.belratia.msg.MessageException;
import com.belratia.msg.MsgDecl;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** RDB messages over an embedded in-memory H2 database. */
public class RdbMsgTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive when a connection closes, so the
     * messages, which connect to this same URL, see the tables made here.
     */
    private static final String URL = "jdbc:h2:mem:rdbmsgtest;DB_CLOSE_DELAY=-1";

    /**
     * Opened in setUp and closed in tearDown, so it is open for the whole of each test.
     */
    private Connection con;

    @Before
    public void setUp() throws Exception {
        // The driver named by jdbc.driver is registered, as the mapping processor does.
        String driver = System.getProperty("jdbc.driver", "org.h2.Driver");
        // The driver class is loaded by name and built through its no-argument constructor before
        // it is registered; with no jdbc.driver property set, H2's driver is used.
        RdbConnector.registerDriver((Driver) Class.forName(driver).getDeclaredConstructor().newInstance());
        con = DriverManager.getConnection(URL);
        try (Statement st = con.createStatement()) {
            // SRC and DST have the same columns, so selected rows can be inserted one to one.
            st.execute("CREATE TABLE SRC (ID INT, NAME VARCHAR(20), PRICE DECIMAL(9,2))");
            st.execute("CREATE TABLE DST (ID INT, NAME VARCHAR(20), PRICE DECIMAL(9,2))");
            // The doubled quote is SQL escaping: the row stores O'Neil, which the written INSERT
            // later has to escape again.
            st.execute("INSERT INTO SRC VALUES (1, 'pen', 1.50), (2, 'O''Neil', 20.00), (3, 'ink', 3.25)");
        }
    }

    @After
    public void tearDown() throws Exception {
        try (Statement st = con.createStatement()) {
            // Because the database outlives the connection, its tables must be dropped here;
            // otherwise the next setUp would fail creating SRC and DST again.
            st.execute("DROP ALL OBJECTS");
        }
        con.close();
    }

    /**
     * An input message selects rows of one table; an output message takes them through XPath
     * and inserts them into another table on submit.
     */
    @Test
    public void selectsRowsAndInsertsThemIntoAnotherTable() throws Exception {
        // The columns of the SELECT become the path steps under T1, as in T1/NAME.
        BaseMessage in = MsgDecl.declare("name = IN\ntype = RDB\ndirection = INPUT\n"
                + "connect = " + URL + "\n"
                + "<!TABLE T1 (SELECT ID, NAME, PRICE FROM SRC WHERE ID > 0 ORDER BY ID)>\n");
        in.init();
        // Indexes in these paths count from 0, and [] selects every occurrence.
        assertEquals("O'Neil", in.getDocumentData("T1/NAME[1]", null).stringValue());
        XData ids = in.getDocumentData("T1/ID[]", null);
        assertEquals(3, ids.size());
        // intValue(2) is the third selected ID, which is 3.
        assertEquals(3, ids.intValue(2));
        assertEquals(3.25, in.getDocumentData("T1/PRICE[2]", null).doubleValue(), 1e-9);
        // the statement of a select closes with its result set
        ResultSet selected = ((RdbMsg)in).getRdbConnector().getResultSet("SELECT ID FROM SRC");
        Statement selecting = selected.getStatement();
        selected.close();
        assertTrue(selecting.isClosed());

        BaseMessage out = MsgDecl.declare("name = OUT\ntype = RDB\ndirection = OUTPUT\n"
                + "connect = " + URL + "\n"
                + "<!TABLE T2 (INSERT ID, NAME, PRICE TO DST)>\n");
        out.init();
        // Setting an XData taken with [] fills one output row per value, here three.
        MsgDecl.set(out, "T2/ID[]", ids);
        MsgDecl.set(out, "T2/NAME[]", in.getDocumentData("T1/NAME[]", null));
        MsgDecl.set(out, "T2/PRICE[]", in.getDocumentData("T1/PRICE[]", null));

        StringWriter sql = new StringWriter();
        out.write(sql);
        // The written text shows the quote doubled again and the DECIMAL 20.00 rendered as 20.0.
        assertTrue(sql.toString(), sql.toString().contains("INSERT INTO DST (ID,NAME,PRICE) VALUES (2,'O''Neil',20.0)"));

        // Only submit runs the INSERTs; write rendered the SQL text alone.
        out.submit();
        out.close();
        in.close();

        // DST must hold exactly the three rows of SRC, in ID order and no more.
        try (Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT ID, NAME, PRICE FROM DST ORDER BY ID")) {
            String[] names = {"pen", "O'Neil", "ink"};
            double[] prices = {1.5, 20, 3.25};
            for (int i = 0; i < 3; i++) {
                assertTrue(rs.next());
                assertEquals(i + 1, rs.getInt(1));
                assertEquals(names[i], rs.getString(2));
                assertEquals(prices[i], rs.getDouble(3), 1e-9);
            }
            assertFalse(rs.next());
        }
    }

    /**
     * A column of a type that maps to no value (VARBINARY) is left out between the others: the
     * written INSERT keeps its commas, and an UPDATE binds the values of the right columns.
     */
    @Test
    public void unmappedColumnIsLeftOutOfInsertAndUpdate() throws Exception {
        try (Statement st = con.createStatement()) {
            // VARBINARY is the column type with no mapped value; row 1 starts with a null B and
            // the name pen.
            st.execute("CREATE TABLE BIN (ID INT, B VARBINARY(8), NAME VARCHAR(20))");
            st.execute("INSERT INTO BIN VALUES (1, NULL, 'pen')");
        }
        BaseMessage ins = MsgDecl.declare("name = OUT\ntype = RDB\ndirection = OUTPUT\n"
                + "connect = " + URL + "\n<!TABLE T2 (INSERT ID, B, NAME TO BIN)>\n");
        ins.init();
        MsgDecl.set(ins, "T2/ID", new XInteger(2));
        MsgDecl.set(ins, "T2/NAME", new XString("ink"));
        StringWriter sql = new StringWriter();
        ins.write(sql);
        // Only B is dropped: the column list and the value list both close up with no empty slot
        // or extra comma.
        assertTrue(sql.toString(), sql.toString().contains("INSERT INTO BIN (ID,NAME) VALUES (2,'ink')"));
        ins.close();

        BaseMessage upd = MsgDecl.declare("name = OUT\ntype = RDB\ndirection = OUTPUT\n"
                + "connect = " + URL + "\n<!TABLE T2 (UPDATE B, NAME TO BIN BY ID)>\n");
        upd.init();
        MsgDecl.set(upd, "T2/ID", new XInteger(1));
        MsgDecl.set(upd, "T2/NAME", new XString("cap"));
        upd.submit();
        upd.close();
        try (Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT NAME FROM BIN WHERE ID = 1")) {
            assertTrue(rs.next());
            // Row 1 reading cap shows that the key got 1 and NAME got cap even with B skipped
            // between them.
            assertEquals("cap", rs.getString(1));
        }
    }

    /** Each {%name%} in SELECT text is replaced, also one right after a shorter value. */
    @Test
    public void selectTakesEveryParameter() {
        // The Properties supply the value for each {%name%}; cols is one character, far shorter
        // than its placeholder, so every later placeholder moves left once it is replaced.
        Properties ps = new Properties();
        ps.append("cols", "*");
        ps.append("t", "SRC");
        TableDecl decl = new TableDecl(null, "T1", "SELECT {%cols%} FROM {%t%}", ps);
        // Both placeholders are replaced, which shows the second one is still found at its new
        // position.
        assertEquals("SELECT * FROM SRC", decl.repleaceParameters().getSQL());
    }

    /** An input message may only SELECT, and an output message may not SELECT. */
    @Test
    public void statementMustSuitDirection() throws Exception {
        // The three declarations are an input with INSERT, an output with SELECT and an output
        // with no connect line.
        String[] bad = {
            "name = IN\ntype = RDB\ndirection = INPUT\nconnect = " + URL + "\n"
                + "<!TABLE T1 (INSERT ID TO DST)>\n",
            "name = OUT\ntype = RDB\ndirection = OUTPUT\nconnect = " + URL + "\n"
                + "<!TABLE T1 (SELECT ID FROM SRC)>\n",
            "name = OUT\ntype = RDB\ndirection = OUTPUT\n<!TABLE T1 (INSERT ID TO DST)>\n",
        };
        // Each text must make declare throw MessageException; fail throws an AssertionError, which
        // the catch does not take, so an accepted text fails the test with its text.
        for (String decl : bad) {
            try {
                MsgDecl.declare(decl);
                fail("accepted: " + decl);
            } catch (MessageException e) {
                // expected
            }
        }
    }
}
