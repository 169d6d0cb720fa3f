/*
 * Two groups of code share this class. Instance methods pick out graded sheets needing attention:
 * filter walks the computed model's sheets and keeps those for which matches finds a fatal issue
 * or an unanswered-question error, the latter check receiving the model's bonus question numbers.
 * Static helpers drive SWT OLE automation: getDispId resolves a member name, getProperty reads one
 * property, and enumerate walks a COM collection through VariantEnumerator, handing each element
 * to a VariantCallback; each helper disposes the OleAutomation it obtains.
 */
package com.altevik.testgrader.ui.app.support;

import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.model.AnswerKeyBuilder;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.TestModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.internal.ole.win32.IEnumVARIANT;
import org.eclipse.swt.internal.ole.win32.IUnknown;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

public class ErrorFilter {
    private final Set<Integer> allowedCodes;

    /**
     * A null or empty answer becomes a RuntimeException naming the member.
     */
    public static int getDispId(final OleAutomation self, final String name) {
        final int[] ids = self.getIDsOfNames(new String[] {name});
        if (ids == null || ids.length <= 0) {
            throw new RuntimeException(String.format("Object does not support '%s'", name));
        }
        return ids[0];
    }

    /**
     * Returns the first method with that name, or null; reflection lists methods in no set order,
     * so among overloads the one chosen is not fixed.
     */
    private static Method findMethod(final Method[] source, final String name) {
        Method[] array;
        for (int length = (array = source).length, i = 0; i < length; ++i) {
            final Method m = array[i];
            if (name.equals(m.getName())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Returns 0 once every element was offered, or the non-zero QueryInterface result when no
     * IEnumVARIANT is available; the automation is disposed even if the callback throws.
     */
    public static int enumerate(final Variant self, final VariantCallback callback) {
        final OleAutomation automation = self.getAutomation();
        try {
            final VariantEnumerator enumerator = new VariantEnumerator(automation, callback);
            return enumerator.run();
        }
        finally {
            automation.dispose();
        }
    }

    /**
     * The returned Variant is read before the automation is disposed in the finally block.
     */
    public static Variant getProperty(final Variant value, final String propertyName) {
        final OleAutomation automation = value.getAutomation();
        try {
            return automation.getProperty(getDispId(automation, propertyName));
        }
        finally {
            automation.dispose();
        }
    }

    public ErrorFilter(final TestModel model) {
        // The grading info's bonus question set is what matches passes to the unanswered-error
        // check.
        this(model.getGradingInfo().getBonusQuestions());
    }

    private ErrorFilter(final Set<Integer> allowedCodes) {
        this.allowedCodes = allowedCodes;
    }

    /**
     * A null sheet, or a null or empty error list, never matches.
     */
    public boolean matches(final GradedSheet sheet) {
        if (sheet == null) {
            return false;
        }
        final List errors = sheet.getErrors();
        return !CollectionUtils.isEmpty(errors) && (AnswerKeyBuilder.hasFatalIssue(errors) || AnswerKeyBuilder.hasUnansweredError(errors, this.allowedCodes));
    }

    /**
     * Keeps matching sheets in iterator order; a model with no sheets gives an empty list.
     */
    public List<GradedSheet> filter(final ComputedModel computedModel) {
        final List<GradedSheet> answer = new ArrayList<GradedSheet>();
        final Iterator<GradedSheet> iterator = computedModel.getAnswerSheets();
        while (iterator.hasNext()) {
            final GradedSheet sheet = iterator.next();
            if (this.matches(sheet)) {
                answer.add(sheet);
            }
        }
        return answer;
    }

    static final class VariantEnumerator {
        private static boolean is64Bit;
        private OleAutomation automation;
        private VariantCallback callback;
        private int resultCode;

        private VariantEnumerator(final OleAutomation automation, final VariantCallback callback) {
            this.resultCode = -1;
            this.automation = automation;
            this.callback = callback;
        }

        // SWT's native signatures differ between 32- and 64-bit builds, so they are reached through reflection.
        private int run() {
            try {
                // _NewEnum is the automation member that yields a collection's enumerator; its
                // IUnknown is then queried for IEnumVARIANT.
                final Variant newEnum = this.automation.getProperty(getDispId(this.automation, "_NewEnum"));
                IEnumVARIANT enumVariant = null;
                // QueryInterface writes the interface pointer into a long[] on 64-bit and an int[]
                // on 32-bit, so both are prepared and is64Bit picks one.
                final long[] pLong = new long[1];
                final int[] pInt = new int[1];
                final Method method = findMethod(IUnknown.class.getDeclaredMethods(), "QueryInterface");
                try {
                    this.resultCode = (int)method.invoke(newEnum.getUnknown(), COM.IIDIEnumVARIANT, VariantEnumerator.is64Bit ? pLong : pInt);
                    // A non-zero result leaves enumVariant null, which skips the loop and returns
                    // that code.
                    if (this.resultCode != 0) {
                        enumVariant = null;
                    }
                    else if (VariantEnumerator.is64Bit) {
                        final Constructor<IEnumVARIANT> constructor = IEnumVARIANT.class.getConstructor(Long.TYPE);
                        enumVariant = constructor.newInstance(pLong[0]);
                    }
                    else {
                        final Constructor<IEnumVARIANT> constructor = IEnumVARIANT.class.getConstructor(Integer.TYPE);
                        enumVariant = constructor.newInstance(pInt[0]);
                    }
                    if (enumVariant != null) {
                        enumVariant.Reset();
                        // One native buffer of Variant.sizeof bytes is reserved through the method
                        // found under GlobalAlloc, reused for every element and freed through
                        // GlobalFree in the finally blocks.
                        final Method pvClearNativeVariant = findMethod(OS.class.getDeclaredMethods(), "GlobalAlloc");
                        final Method pvClearVariant = findMethod(OS.class.getDeclaredMethods(), "GlobalFree");
                        final Method next = findMethod(IEnumVARIANT.class.getMethods(), "Next");
                        final Method createVariant = findMethod(Variant.class.getDeclaredMethods(), "win32_new");
                        final int[] count = new int[1];
                        if (VariantEnumerator.is64Bit) {
                            final long pvar = (long)pvClearNativeVariant.invoke(null, 64, Variant.sizeof);
                            try {
                                // Fetches one element per call; the loop stops when Next returns
                                // non-zero or reports a count other than 1, which is how the end
                                // of the collection shows.
                                while ((int)next.invoke(enumVariant, 1, pvar, count) == 0 && count[0] == 1) {
                                    // win32_new builds a Java Variant from the buffer before the
                                    // next fetch overwrites it.
                                    final Variant item = (Variant)createVariant.invoke(null, pvar);
                                    this.callback.accept(item);
                                }
                            }
                            finally {
                                pvClearVariant.invoke(null, pvar);
                            }
                        }
                        else {
                            final int pvar2 = (int)pvClearNativeVariant.invoke(null, 64, Variant.sizeof);
                            try {
                                while ((int)next.invoke(enumVariant, 1, pvar2, count) == 0 && count[0] == 1) {
                                    final Variant item = (Variant)createVariant.invoke(null, pvar2);
                                    this.callback.accept(item);
                                }
                            }
                            finally {
                                pvClearVariant.invoke(null, pvar2);
                            }
                        }
                    }
                    else {
                        return this.resultCode;
                    }
                }
                finally {
                    // Releases the enumerator on every path, including a callback exception.
                    if (enumVariant != null) {
                        enumVariant.Release();
                    }
                }
                return 0;
            }
            catch (final Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable, checked ones included, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            // A missing property counts as 32-bit, since equals on null is false.
            VariantEnumerator.is64Bit = "64".equals(System.getProperty("sun.arch.data.model"));
        }
    }

    public interface VariantCallback {
        void accept(final Variant variant);
    }
}
