/*
 * Column accessor that takes the label string at a fixed index of the current row and parses it
 * with the pattern yyyy-MM-dd into a java.sql.Date.
 */
package com.dorvaza.o3.jdbc.thin.client;

import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.sourceforge.jxutil.sql.type.AbstractDATE;
import org.sourceforge.jxutil.sql.type.ConversionContext;

public class O3ThinDATE
	extends AbstractDATE
{
	public O3ThinDATE( String name, int position)
	{
		super( name);
		
		this.position = position;
	}
	
	public Date getDate( Object row, Calendar cal, ConversionContext ctx)
		throws SQLException
	{
		O3ThinResultSet rs = ( O3ThinResultSet) row;
		
		// The Calendar argument is unused: parsing uses the formatter's default time zone, and a
		// failed parse becomes an SQLException that quotes the text.
		String s = rs.currentRow.getLabels()[ position];
		
		try
		{
			return new Date( format.parse( s).getTime());
		}
		catch ( ParseException e)
		{
			throw new SQLException( "Failed to parse date: " + s + ": " + e.getMessage());
		}
	}

	public void setDate(Object row, Date val, Calendar cal, ConversionContext ctx)
		throws SQLException
	{
	}

	private int position;

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
}
