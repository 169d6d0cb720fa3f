/*
 * Mutable record of page heights and margins. LayoutLookup loads instances from a table and hands
 * out copies, which LayoutCalculator then adjusts in place. Every field is an int, so the shallow
 * clone made by copy is fully independent and edits never reach the stored entry. equals, hashCode
 * and toString all cover the same eleven fields.
 */
package com.altevik.testgrader.newpdf.layout;

class LayoutInfo2  implements Cloneable
{
	public int titleHeightMpt = 41000;
	public int infoBarHeightMpt = 39750;
	public int studentNameHeightMpt = 50250;
	public int idHeaderRowHeightPmt = 18259;
	/**
	 * (int)(33094 / 2.0) is 16547; the answer rows below work out to 16918 for the header and
	 * 16094 per row.
	 */
	public int idRowHeightPmt = (int) (33094 / 2.0);
	public int studentInfoMarginBottomPmt = 32997 ;	
	public int answersHeaderRowHeightPmt = (int) (33836 * 0.5);
	public int answersRowHeightPmt = (int) (32188 / 2.0);
	public int pageTopMarginPmt = 47000;
	public int pageBottomMarginPmt = 72000;
	
	/**
	 * Extra end-section space that scaleRows subtracts before resizing rows; it is 0 by default,
	 * and applyLayout adds 12000 for one-column layouts.
	 */
	public int targetEndSectionSpace = 0;
	
	public final LayoutInfo2 copy()
	{
		try
		{
			// Object.clone succeeds because the class implements Cloneable, so the catch branch
			// cannot be reached.
			return (LayoutInfo2) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e); // not possible
		}
	}
	
	@Override
	public int hashCode()
	{
		// Combines the fields in alphabetical order with multiplier 31; any field added to equals
		// must also be added here to keep the two consistent.
		final int prime = 31;
		int result = 1;
		result = prime * result + answersHeaderRowHeightPmt;
		result = prime * result + answersRowHeightPmt;
		result = prime * result + idHeaderRowHeightPmt;
		result = prime * result + idRowHeightPmt;
		result = prime * result + infoBarHeightMpt;
		result = prime * result + pageBottomMarginPmt;
		result = prime * result + pageTopMarginPmt;
		result = prime * result + studentInfoMarginBottomPmt;
		result = prime * result + studentNameHeightMpt;
		result = prime * result + targetEndSectionSpace;
		result = prime * result + titleHeightMpt;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LayoutInfo2 other = (LayoutInfo2) obj;
		if (answersHeaderRowHeightPmt != other.answersHeaderRowHeightPmt)
			return false;
		if (answersRowHeightPmt != other.answersRowHeightPmt)
			return false;
		if (idHeaderRowHeightPmt != other.idHeaderRowHeightPmt)
			return false;
		if (idRowHeightPmt != other.idRowHeightPmt)
			return false;
		if (infoBarHeightMpt != other.infoBarHeightMpt)
			return false;
		if (pageBottomMarginPmt != other.pageBottomMarginPmt)
			return false;
		if (pageTopMarginPmt != other.pageTopMarginPmt)
			return false;
		if (studentInfoMarginBottomPmt != other.studentInfoMarginBottomPmt)
			return false;
		if (studentNameHeightMpt != other.studentNameHeightMpt)
			return false;
		if (targetEndSectionSpace != other.targetEndSectionSpace)
			return false;
		if (titleHeightMpt != other.titleHeightMpt)
			return false;
		return true;
	}
	
	@Override
	public String toString()
	{
		return "LayoutInfo [titleHeightMpt=" + titleHeightMpt + ", infoBarHeightMpt=" + infoBarHeightMpt + ", studentNameHeightMpt="
			   + studentNameHeightMpt + ", idHeaderRowHeightPmt=" + idHeaderRowHeightPmt + ", idRowHeightPmt=" + idRowHeightPmt
			   + ", studentInfoMarginBottomPmt=" + studentInfoMarginBottomPmt + ", answersHeaderRowHeightPmt=" + answersHeaderRowHeightPmt
			   + ", answersRowHeightPmt=" + answersRowHeightPmt + ", pageTopMarginPmt=" + pageTopMarginPmt + ", pageBottomMarginPmt="
			   + pageBottomMarginPmt + ", targetEndSectionSpace=" + targetEndSectionSpace + "]";
	}
	
	@Override
	public Object clone()
	{
		// Delegates to copy, so clone also returns an independent instance and throws no checked
		// exception.
		return copy();
	}
}
