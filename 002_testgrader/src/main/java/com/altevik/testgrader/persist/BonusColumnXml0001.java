/*
 * Stores one BonusColumn: its name, its percentage of the total score, its maximum and default
 * values, a printout flag and a map of bonuses per student key. The constructor copies these from
 * the model, and toModel passes them back to the BonusColumn constructor in the same order as the
 * fields are declared.
 */
package com.altevik.testgrader.persist;

import com.google.common.collect.Maps;
import com.altevik.testgrader.model.BonusColumn;

import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root
public class BonusColumnXml0001
{
    @Element private String _name;
    @Element private double _pctOfTotalScore;
    @Element private double _maxValue;
    @Element private double _defaultValue;

    @Element private boolean _showInPrintoutIfZero;

    /**
     * The map is written from a HashMap copy, so the order of the saved entries follows that map's
     * iteration order.
     */
    @ElementMap private Map<String, Double> _studentToBonusMap;

    public BonusColumnXml0001() { }

    public BonusColumnXml0001(BonusColumn bonusColumn) {
        _name = bonusColumn.getName();
        _pctOfTotalScore = bonusColumn.getPctOfTotalScore();
        _maxValue = bonusColumn.getMaxValue();
        _defaultValue = bonusColumn.getDefaultValue();
        _showInPrintoutIfZero = bonusColumn.isShowInPrintoutIfZero();
        _studentToBonusMap = Maps.newHashMap(bonusColumn.getStudentToBonusMap());
    }

    /**
     * The deserialized map itself is handed to BonusColumn, with no copy made here.
     */
    public final BonusColumn toModel() {
        return new BonusColumn(
            _name,
            _pctOfTotalScore,
            _maxValue,
            _defaultValue,
            _showInPrintoutIfZero,
            _studentToBonusMap);
    }
}
