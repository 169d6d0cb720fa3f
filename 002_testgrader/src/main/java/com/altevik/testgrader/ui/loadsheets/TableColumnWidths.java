package com.altevik.testgrader.ui.loadsheets;

import com.google.common.collect.Maps;
import com.altevik.testgrader.model.FieldKind;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.ScaledImage;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.ui.table.ColumnWidthHandler;
import com.altevik.testgrader.ui.table.TableHelper;

import java.util.EnumMap;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public final class TableColumnWidths extends ColumnWidthHandler {
  private EnumMap<FieldKind, Integer> maxWidths = Maps.newEnumMap(FieldKind.class);
  final int padding;
  
  public TableColumnWidths(Table table)
  {
    Display display = table.getDisplay();
    int dpi = display.getDPI().x;
    Dpi d = new Dpi(dpi);
    padding = d.toPixels(4.0D);
    
    for (final ImageColumnSpec columnSpec : ImageColumnSpecs.getInstance()) {
      maxWidths.put(columnSpec.getImageType(), Integer.valueOf(columnSpec.getWidthInPixels(display)));
      
      TableColumn col;
      if ((col = TableHelper.findColumn(table, columnSpec.getColTitle())) != null)
      {
        // Keep image columns from growing wider than their widest image plus padding
        col.addControlListener(new ControlAdapter()
        {
          public final void controlResized(ControlEvent e) {
            Integer maxWidth;
            if ((maxWidth = (Integer)maxWidths.get(columnSpec.getImageType())) == null)
            {
              return;
            }
            int adjustedMaxWidth = maxWidth.intValue() + padding;
            if (col.getWidth() > adjustedMaxWidth) {
              col.setWidth(adjustedMaxWidth);
            }
          }
        });
      }
    }
  }

  @Override
  public final void resizeColumn(TableColumn col, int maxColWidth)
  {
    ImageColumnSpec columnSpec;
    if ((columnSpec = ImageColumnSpecs.getInstance().findSpecByTitle(col.getText())) != null)
    {
      TableItem[] items;
      int maxItemWidth;
      if (ArrayUtils.isEmpty(items = col.getParent().getItems()))
      {
        maxItemWidth = columnSpec.getWidthInPixels(col.getParent().getDisplay());
      }
      else
      {
        maxItemWidth = 0;
        for (TableItem item : items) {
          GradedSheet sheet;
          ScaledImage img;
          if ((img = (sheet = (GradedSheet)item.getData()).getFieldValue(columnSpec.getImageType())) != null)
            if (maxItemWidth < (img.getBoundsWidth()))
            { maxItemWidth = img.getBoundsWidth();
            }
        }
      }
      maxColWidth = maxItemWidth;
      maxWidths.put(columnSpec.getImageType(), Integer.valueOf(maxColWidth));
      col.setWidth(maxColWidth);
    } else {
      super.resizeColumn(col, maxColWidth);
    }
  }
}
