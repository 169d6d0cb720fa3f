package com.altevik.testgrader.newpdf.layout;

/** Immutable holder for the size of a grid. */
public final class GridSize
{
	/**
	 * Set once in the constructor and never changed.
	 */
	private final int rows;
	private final int columns;

	public GridSize(int rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
	}

	/**
	 * Gives an empty 0 by 0 grid.
	 */
	public GridSize()
	{
		this(0, 0);
	}

	/** Gets the number of rows. */
	public final int getRows()
	{
		return rows;
	}

	/** Gets the number of columns. */
	public final int getColumns()
	{
		return columns;
	}
}
