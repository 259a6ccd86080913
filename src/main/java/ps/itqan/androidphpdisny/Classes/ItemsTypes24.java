/*
 * Defines the ItemsTypes24 table and writes instances into it; each item type has a digits setting
 * for quantity and price, plus switches for color, size, note, date, serial, sub-item and
 * dimension. The field defaults match the column defaults by name: D1 for quantity and price, None
 * for the rest, 1 for OrderNum and 'Y' for isActive. Insert binds every enum through
 * String.valueOf, so the stored text is the enum's toString, and that text must appear in the
 * column's CHECK list.
 */
package ps.itqan.androidphpdisny.Classes;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Global.Enums;

public class ItemsTypes24 {
	public static final String DATABASE_CREATE  =
			"CREATE TABLE IF NOT EXISTS ItemsTypes24(\n" +
			" ItemTypeId VARCHAR(30),\n" +
			" ItemTypeString VARCHAR(30),\n" +
			" Quantity TEXT CHECK(Quantity IN ('None','D1','D2','D3','D4','D5'))        NOT NULL DEFAULT 'D1',\n" +
			" Price TEXT CHECK(Quantity IN ('None','D1','D2','D3','D4','D5'))           NOT NULL DEFAULT 'D1',\n" +
			" Color TEXT CHECK(Color IN ('None','Color'))                               NOT NULL DEFAULT 'None',\n" +
			" Size TEXT CHECK(Size IN ('None','Size'))                                  NOT NULL DEFAULT 'None',\n" +
			" Note TEXT CHECK(Note IN ('None','Note1','Note2','Note3'))                 NOT NULL DEFAULT 'None',\n" +
			" IDate TEXT CHECK(IDate IN ('None','Date'))                                NOT NULL DEFAULT 'None',\n" +
			" Serial TEXT CHECK(Serial IN ('None','Serial'))                            NOT NULL DEFAULT 'None', \n" +
			" SubItem TEXT CHECK(SubItem IN ('None','Aluminium'))                       NOT NULL DEFAULT 'None', \n" +
			" Dimention TEXT CHECK(Dimention IN ('None','OneDim','TwoDim','ThreeDim'))  NOT NULL DEFAULT 'None',\n" +
			" OrderNum INT                                                              NOT NULL DEFAULT 1,\n" +
			" IsActive VARCHAR(1)                                                       NOT NULL DEFAULT 'Y',\n" +
			" PRIMARY KEY(ItemTypeId));\n";

	public String ItemTypeId, ItemTypeString;
	public Enums.Digits Quantity = Enums.Digits.D1;
	public Enums.Digits Price = Enums.Digits.D1;
	public Enums.Color Color = Enums.Color.None;
	public Enums.Size Size = Enums.Size.None;
	public Enums.Notes Note = Enums.Notes.None;
	public Enums.IDate IDate = Enums.IDate.None;
	public Enums.Serial Serial = Enums.Serial.None;
	public Enums.SubItem SubItem = Enums.SubItem.None;
	/**
	 * This field is written to the column named Dimention.
	 */
	public Enums.Dimentions Dimentions = Enums.Dimentions.None;
	public int OrderNum = 1;
	public char isActive = 'Y';

	/**
	 * Any exception, such as a duplicate ItemTypeId or a value outside a CHECK list, is caught.
	 * The method then returns false, so a rejected row is reported as a failure.
	 */
	public Boolean Insert(){
		try {
			DBVariables.SQLQuery = "INSERT INTO ItemsTypes24(ItemTypeId,ItemTypeString," +
					"Quantity," +
					"Price," +
					"Color," +
					"Size," +
					"Note," +
					"IDate," +
					"Serial," +
					"SubItem," +
					"Dimention," +
					"OrderNum,isActive)" +
					" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";
			// Binding order must follow the column list above: thirteen values, with Dimentions
			// going to Dimention and isActive sent as a one-character string.
			DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
					String.valueOf(ItemTypeId), String.valueOf(ItemTypeString),
					String.valueOf(Quantity),
					String.valueOf(Price),
					String.valueOf(Color),
					String.valueOf(Size),
					String.valueOf(Note),
					String.valueOf(IDate),
					String.valueOf(Serial),
					String.valueOf(SubItem),
					String.valueOf(Dimentions),
					String.valueOf(OrderNum),
					String.valueOf(isActive)});
		}catch (Exception e) { return false; }
		return true;
	}

	/**
	 * Clears every row; unlike Insert, an error here is thrown to the caller rather than returned
	 * as false.
	 */
	public static Boolean DeleteAll()
	{
		DBVariables.SQLQuery = "Delete From ItemsTypes24;";
		DBVariables.database.execSQL(DBVariables.SQLQuery);
		return true;
	}
}
