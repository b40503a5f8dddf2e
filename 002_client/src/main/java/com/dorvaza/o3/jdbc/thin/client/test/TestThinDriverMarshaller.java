/*
 * Round-trips three values through the thin driver's marshalling. A result with three label/data
 * rows, a RELATIVE driver operation and an SQLException are each written to their own file with
 * O3ThinMarshaller. Each is then read back from the same path with O3ThinUnMarshaller and printed
 * through Log.debug. Each reader gets the stream its matching writer produced. A JDBC-style URL is
 * also split into host and port, which are only printed.
 */
package com.dorvaza.o3.jdbc.thin.client.test;

import com.dorvaza.o3.jdbc.thin.DataFetchRow;
import com.dorvaza.o3.jdbc.thin.FetchResult;
import com.dorvaza.o3.jdbc.thin.FetchRow;
import com.dorvaza.o3.jdbc.thin.O3DriverOperation;
import com.dorvaza.o3.jdbc.thin.O3DriverOperationType;
import com.dorvaza.o3.jdbc.thin.O3ThinMarshaller;
import com.dorvaza.o3.jdbc.thin.O3ThinResult;
import com.dorvaza.o3.jdbc.thin.O3ThinUnMarshaller;

import dorvaza.util.log.Log;
import dorvaza.util.log.StreamLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.sql.Types;

public class TestThinDriverMarshaller {

	public static void main(String[] args) throws Exception {
		String url = "jdbc:o3:thin://localhost:1234";
	
		int beginHost = url.indexOf("//");
		String host = url.substring(beginHost+2,url.length());
		
		int endHost = host.indexOf(":");
		
		// Kept only when the text after "//" has no colon, in which case host is that whole text.
		int   port = 7777;
		
		if(endHost != -1){
			port = Integer.parseInt(host.substring(endHost+1,host.length()));
			host = host.substring(0,endHost);
		} 
		
		System.out.println( "host "+ host + " port " + port );
		
		Log.addLogListener(new StreamLog());
		Log.setVerboseLevel(6);
		
		// Rows are ragged: the middle row has four labels and four values, the others five, so
		// rows of differing length go through the marshaller.
		String[][] labels = new String[3][];
		labels[0] = new String[] { "label1", "label2", "label3" ,"label4","label5"};
		labels[1] = new String[] { "label6", "label7", "label8" ,"label9" };
		labels[2] = new String[] { "label10", "label11", "label12" ,"label13","label14"};
		
		double[][] data = new double[3][];
		
		data[0] = new double[] { 1, 2, 3 ,4,5};
		data[1] = new double[] { 6, 7, 8 ,9 };
		data[2] = new double[] { 10, 11, 12 ,13 , 14};
		
		// Declared as DataFetchRow, which debugFetchRow later casts back to, so every row read
		// back must be a DataFetchRow.
		FetchRow[] rows = 
			new DataFetchRow[3];
		
		rows[0] = new DataFetchRow(labels[0],data[0]);
		rows[1] = new DataFetchRow(labels[1],data[1]);
		rows[2] = new DataFetchRow(labels[2],data[2]);
		
		FetchResult fetch = 
			new FetchResult(rows);
		
		String[] columns = new String[] 
		{ "column1","column2","column3","column4","column5" };
		
		// Three VARCHAR then two DOUBLE types, one for each of the five column names above.
		int[] types = new int[] { 
			Types.VARCHAR,
			Types.VARCHAR,
			Types.VARCHAR,
			Types.DOUBLE,
			Types.DOUBLE
		};
		
		O3ThinResult res = 
			new O3ThinResult(fetch,columns,types,3);
		
		
		O3ThinMarshaller.
			writeO3ThinResult(new DataOutputStream
					(new FileOutputStream
					("/home/jdoe/Desktop/result")),res);
		
		// Its type and argument are printed back by debugDriverOperation, so the values can be
		// checked after reading.
		O3DriverOperation driverOperation = 
			new O3DriverOperation(O3DriverOperationType.RELATIVE,123);
		
		O3ThinMarshaller.
			writeO3DriverOperation(new DataOutputStream
					(new FileOutputStream
					("/home/jdoe/Desktop/operation")),driverOperation);
		
		// The arguments are reason, SQLState and vendor error code, the same three fields
		// debugException prints.
		SQLException exc = 
			new SQLException("REASON","BAD STATE",-12);
		
		O3ThinMarshaller.writeSQLException(new DataOutputStream
				(new FileOutputStream
				("/home/jdoe/Desktop/exception")),exc);
		
		// Reads the path written above, so the printed values can be compared with the ones built
		// here.
		O3ThinResult res1 = 
			O3ThinUnMarshaller.readO3ThinResult(new DataInputStream
				(new FileInputStream
				("/home/jdoe/Desktop/result")));
		
		debugResult(res1,"");
		Log.debug("\n\n\n");
		
		O3DriverOperation oper = 
			O3ThinUnMarshaller.readO3DriverOperation(new DataInputStream
					(new FileInputStream
					("/home/jdoe/Desktop/operation")));
		
		debugDriverOperation(oper,"");
		Log.debug("\n\n\n");
		
		SQLException exc0 = 
			O3ThinUnMarshaller.readSQLException(new DataInputStream
					(new FileInputStream
					("/home/jdoe/Desktop/exception")));
		
		debugException(exc0,"");
	}
	
	/**
	 * indent is a prefix that nested calls extend with tabs, so nested parts print indented.
	 */
	private static void debugResult(O3ThinResult res1, String indent) {
		
		Log.debug(indent + "THING RESULT");
		Log.debug(indent + "Result: Column count = " + res1.getLabelColumnCount());
		Log.debug(indent + "Result: Columns Names" );
		for (String string : res1.getColumnNames()) 
			Log.debug(indent + "\t\t" +string);
	
		Log.debug(indent + "Result: fetch result");
		// The nested fetch result prints one tab further in than the result header.
		debugFetchResult(res1.getFetchResult(),indent + "\t");
		
	}
	
	private static void debugFetchResult(FetchResult fetch, String indent) {
		Log.debug(indent + "FETCH RESULT");
		Log.debug(indent + "Fetch Result: Rows");
		// Each row gets a space and a tab more than its fetch result. The cast fails with
		// ClassCastException for any row that is not a DataFetchRow.
		for (FetchRow row : fetch.getRows())
			debugFetchRow((DataFetchRow) row,indent+" \t");	
	}
	
	private static void debugDriverOperation(O3DriverOperation oper, String indent) {
		Log.debug( indent + "DRIVER OPERATION");
		Log.debug( indent + "Friven Operation: type = " + oper.getType().toString());
		Log.debug( indent + "Friven Operation: arg = " + oper.getArgument());
		
	}
	
	private static void debugFetchRow(DataFetchRow row, String indent) {
		Log.debug(indent + "FETCH ROW");
		Log.debug(indent + "Fetch Row: data");
		// Values print before labels, each one per line at one extra tab.
		for (double data : row.getData()) 
			Log.debug(indent + "\t" + data);
		Log.debug(indent + "Fetch Row: labels");
		for (String label : row.getLabels()) 
			Log.debug(indent + "\t" + label);
	}
	
	private static void debugException(SQLException exc, String indent) {
		Log.debug(indent +"SQL EXCEPTION");
		Log.debug(indent +"Sql Exception: reason = " + exc.getMessage());
		Log.debug(indent +"Sql Exception: state = " + exc.getSQLState());
		Log.debug(indent +"Sql Exception: error code = " + exc.getErrorCode());
	}

}
