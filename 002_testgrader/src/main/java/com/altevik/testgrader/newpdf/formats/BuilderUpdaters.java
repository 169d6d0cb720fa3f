/*
 * Builds, once per builder class, a map from hyphenated property names to Updatable callbacks that
 * parse a text token and apply it to a builder object through reflection. buildUpdaters scans the
 * class's public methods. Getters named get…Builder that return margin, border, font or stretch
 * sub-builders expand into shorthand keys and per-side or per-aspect keys. Fluent methods that
 * return the builder class itself and take one Length, Color2, String, double, int or enum
 * argument become single properties. Each callback invokes the reflected method on the target
 * passed to update, so the maps hold no builder state and can be shared through a static cache.
 * Parse errors and reflective failures leave the callbacks unwrapped through sneakyRethrow.
 */
package com.altevik.testgrader.newpdf.formats;

import com.altevik.testgrader.pdfcontent.FontNameResolver;
import com.altevik.testgrader.pdfcontent.FontStyleParser;
import com.altevik.testgrader.newpdf.format.BorderBuilder;
import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.FontFormatBuilder;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.format.MarginBuilder;
import com.altevik.testgrader.newpdf.format.Side;
import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.parse.BorderShorthandParser;
import com.altevik.testgrader.newpdf.parse.ColorParser;
import com.altevik.testgrader.newpdf.parse.MarginParser;
import com.altevik.testgrader.newpdf.parse.SizeParser;
import com.altevik.testgrader.newpdf.parse.SpecException;
import com.altevik.testgrader.newpdf.parse.StringToken;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.dialog.MessageBuilder;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Inspects builder classes by reflection and provides Updatable objects for each property.
 */
public final class BuilderUpdaters {

    /**
     * Property-name to callback map filled during one scan. It becomes the cached result once the
     * scan of builderClass finishes, and the helpers addBorderUpdaters and addStretchUpdaters
     * write into it as well.
     */
    private final Map<String, Updatable> updaters = new HashMap<>();
    /**
     * The class being scanned. Fluent setters are recognized by returning exactly this class, not
     * a subclass or superclass of it.
     */
    private Class<? extends ObjectBuilder<?>> builderClass;
    /**
     * Static and keyed by builder class, so later calls for the same class reuse the stored map
     * instead of reflecting again. The shown code never removes an entry.
     */
    private static Map<Class<? extends ObjectBuilder<?>>, Map<String, Updatable>> cache = new ConcurrentHashMap<>();

    /**
     * @return the (cached) updaters for the specified builder class, keyed by property name
     */
    public static Map<String, Updatable> buildUpdaters(Class<? extends ObjectBuilder<?>> builderClass) throws IllegalAccessException, InstantiationException {

        // A null class yields an empty, unmodifiable map instead of a scan.
        if ( null == builderClass ) return Collections.emptyMap();

        // A cache hit returns the same map instance as the first call did. On a miss, the class is
        // scanned and the result is stored further down.
        Map<String, Updatable> updaters = cache.get(builderClass);
        if ( null == updaters ) {
            // The instance only holds the class and the growing map while this scan runs.
            BuilderUpdaters builder = new BuilderUpdaters(builderClass);
            // getMethods covers public methods, including inherited ones, in no fixed order. When
            // two methods map to the same property name, the one visited later wins the put.
            for ( final Method method : builder.builderClass.getMethods() ) {
                final ParseAs parseAs = method.getAnnotation(ParseAs.class);
                // Methods marked DO_NOT_PARSE are skipped entirely. Unannotated methods and
                // methods with any other mode go on to the checks below.
                if ( parseAs == null
                        || NumberParseMode.DO_NOT_PARSE != parseAs.mode() ) {
                    String methodName = method.getName();
                    // An explicit updater class in the annotation takes precedence over every
                    // return-type rule. Its property name still comes from toPropertyName, even
                    // when the method is not a get…Builder getter.
                    if ( ( parseAs != null && ( ! ParseAs.DEFAULT_UPDATER.class.equals(parseAs.updater()) ) ) ) {
                        String propertyName = toPropertyName(methodName);
                        // The updater is created once, through its no-argument constructor, and
                        // reused for every target. InstantiationException or
                        // IllegalAccessException from this call escapes buildUpdaters, and nothing
                        // is cached for the class.
                        final Updatable updater = (Updatable) parseAs.updater().newInstance();
                        builder.updaters.put(propertyName, updater);
                    } else if ( methodName.startsWith("get") && methodName.endsWith("Builder") ) {
                        // Getters named get…Builder expose sub-builders, and the return type
                        // decides which keys are generated. For example, getPageMarginBuilder
                        // yields page-margin plus its suffixed variants.
                        String propertyName = toPropertyName(method.getName());
                        Class[] parameterTypes = method.getParameterTypes();
                        Class returnType = method.getReturnType();
                        // Margins get a shorthand key plus six side-specific keys. Only the
                        // no-argument getter form is handled; a margin getter with parameters
                        // registers nothing.
                        if ( MarginBuilder.class.equals(returnType) ) {
                            if ( parameterTypes.length == 0 ) {
                                builder.updaters.put(propertyName, new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            // The shorthand hands the whole token to MarginParser,
                                            // together with the margin sub-builder the getter
                                            // returns for this target.
                                            MarginParser.parse(value,
                                                    (MarginBuilder) method.invoke(target));
                                        } catch (Throwable ex) {
                                            // Any failure is rethrown without being declared by
                                            // update. This includes an InvocationTargetException
                                            // wrapping an error raised inside the getter.
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                // Each side key fetches the sub-builder from the target at update
                                // time, so one callback serves every instance of the scanned
                                // class.
                                builder.updaters.put(propertyName + "-left", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            // The full key, such as page-margin-left, is passed to
                                            // applySide with the token and the side to change.
                                            MarginBuilder builder = (MarginBuilder) method.invoke(target);
                                            ExamUtils.applySide(propertyName + "-left", value, builder, Side.Left);
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                builder.updaters.put(propertyName + "-right", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            MarginBuilder builder = (MarginBuilder) method.invoke(target);
                                            ExamUtils.applySide(propertyName + "-right", value, builder, Side.Right);
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                builder.updaters.put(propertyName + "-top", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            MarginBuilder builder = (MarginBuilder) method.invoke(target);
                                            ExamUtils.applySide(propertyName + "-top", value, builder, Side.Top);
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                builder.updaters.put(propertyName + "-bottom", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            MarginBuilder builder = (MarginBuilder) method.invoke(target);
                                            ExamUtils.applySide(propertyName + "-bottom", value, builder, Side.Bottom);
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                // -horz writes the same value to the left and right sides, one
                                // applySide call each. If the second call throws, the left side
                                // has already been changed.
                                builder.updaters.put(propertyName + "-horz", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            MarginBuilder builder = (MarginBuilder) method.invoke(target);
                                            ExamUtils.applySide(propertyName + "-horz", value, builder, Side.Left);
                                            ExamUtils.applySide(propertyName + "-horz", value, builder, Side.Right);
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                // -vert works like -horz but writes the top and bottom sides.
                                builder.updaters.put(propertyName + "-vert", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            MarginBuilder builder = (MarginBuilder) method.invoke(target);
                                            ExamUtils.applySide(propertyName + "-vert", value, builder, Side.Top);
                                            ExamUtils.applySide(propertyName + "-vert", value, builder, Side.Bottom);
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                            }
                        } else if ( BorderBuilder.class.equals(returnType) ) {
                            // A single border fetched without a side gets a shorthand key plus
                            // style, color and width keys, each of which sets one aspect.
                            if ( parameterTypes.length == 0 ) {
                                builder.updaters.put(propertyName, new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            BorderBuilder builder = (BorderBuilder) method.invoke(target);
                                            // BorderShorthandParser parses the whole token before
                                            // ExamUtils applies the parsed parts to the fetched
                                            // builder.
                                            ExamUtils.applyBorderShorthand(BorderShorthandParser.parse(value), builder);
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                builder.updaters.put(propertyName + "-style", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            BorderBuilder builder = (BorderBuilder) method.invoke(target);
                                            // The full key, such as border-style, is passed to
                                            // parseStyle along with the token.
                                            builder.style(ExamUtils.parseStyle(value, propertyName + "-style"));
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                builder.updaters.put(propertyName + "-color", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            BorderBuilder builder = (BorderBuilder) method.invoke(target);
                                            // The parsed color goes straight to the builder's
                                            // color method.
                                            builder.color(ColorParser.parseColor(value));
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                builder.updaters.put(propertyName + "-width", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            BorderBuilder builder = (BorderBuilder) method.invoke(target);
                                            // The width token is read by SizeParser.parseSize and
                                            // stored as the border thickness.
                                            builder.thickness(SizeParser.parseSize(value));
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                            } else if ( parameterTypes.length == 1 && Side.class.equals(parameterTypes[0]) ) {
                                // A getter taking a Side yields borders per side. The bare
                                // property name applies a value to every Side constant at once.
                                builder.addBorderUpdaters(propertyName, method, Side.values());
                                for ( Side side : Side.values() ) {
                                    // Per-side keys use the lower-cased constant name. With a
                                    // property named border, Side.Left produces border-left,
                                    // border-left-style, border-left-color and border-left-width.
                                    builder.addBorderUpdaters(propertyName + '-' + side.name().toLowerCase(), method, side);
                                }
                                // horizontal border lines are the top and bottom ones, vertical ones left and right
                                builder.addBorderUpdaters(propertyName + "-horz", method, Side.Top, Side.Bottom);
                                builder.addBorderUpdaters(propertyName + "-vert", method, Side.Left, Side.Right);
                            }
                        } else if ( FontFormatBuilder.class.equals(returnType) ) {
                            // Font keys are fixed and carry no prefix from the getter's name. In a
                            // class with several FontFormatBuilder getters, only the callbacks
                            // from the last one visited remain.
                            if ( parameterTypes.length == 0 ) {
                                builder.updaters.put("font-family", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            FontFormatBuilder builder = (FontFormatBuilder) method.invoke(target);
                                            // The raw token text is handed to FontNameResolver,
                                            // and its result replaces the builder's font names.
                                            builder.fontNames(FontNameResolver.parseFontNames(value.getText()));
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                builder.updaters.put("font-style", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            FontFormatBuilder builder = (FontFormatBuilder) method.invoke(target);
                                            // A null result from FontStyleParser becomes a
                                            // SpecException that quotes the text as written.
                                            builder.fontStyle(
                                                    Optional.ofNullable(FontStyleParser.parse(value.getText()))
                                                            .orElseThrow(
                                                                    () -> new SpecException(
                                                                            "Invalid font style of \"" +
                                                                                    value.getText() + "\" is specified.", value)));
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                                builder.updaters.put("font-size", new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            FontFormatBuilder builder = (FontFormatBuilder) method.invoke(target);
                                            // parseNumberAttr receives the message template for an
                                            // invalid font-size along with the token.
                                            builder.fontSize(ExamUtils.parseNumberAttr(value, "Invalid font-size value of \"%s\" is specified."));
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                            }
                        } else if ( StretchOptionsBuilder.class.equals(returnType) ) {
                            if ( parameterTypes.length == 0 ) {
                                // Stretch options are not expanded here. They are copied from the
                                // StretchOptionsBuilder's own property map and rerouted through
                                // this getter.
                                builder.addStretchUpdaters(method);
                            }
                        }
                    } else if ( builder.builderClass.equals(method.getReturnType()) ) {
                        // Fluent setters that return the scanned class and take exactly one
                        // parameter become single properties, chosen by parameter type. Setters
                        // with other arities are ignored.
                        Class[] parameterTypes = method.getParameterTypes();
                        if ( parameterTypes.length == 1 ) {
                            Class parameterType = parameterTypes[0];
                            if ( Length.class.equals(parameterType) ) {
                                // The name comes from the whole method name, because there is no
                                // get or Builder to strip; lineHeight gives line-height.
                                String propertyName = toPropertyName(method.getName());
                                builder.updaters.put(propertyName, new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            // The annotation captured from the outer loop decides
                                            // the parser. Only NON_NEGATIVE switches to
                                            // parseNonNegativeSize; no annotation, or any other
                                            // mode, uses parseSize.
                                            final Length number = null == parseAs || parseAs.mode() != NumberParseMode.NON_NEGATIVE
                                                                          ? SizeParser.parseSize(value)
                                                                          : SizeParser.parseNonNegativeSize(value);
                                            // The parsed Length is the single argument of the
                                            // reflective setter call.
                                            method.invoke(target, number);
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                            } else if ( Color2.class.equals(parameterType) ) {
                                String propertyName = toPropertyName(method.getName());
                                builder.updaters.put(propertyName, new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            // ColorParser turns the token into a Color2, which is
                                            // passed unchanged to the setter.
                                            final Color2 number = ColorParser.parseColor(value);
                                            method.invoke(target, number);
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                            } else if ( String.class.equals(parameterType) ) {
                                String propertyName = toPropertyName(method.getName());
                                builder.updaters.put(propertyName, new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            // Empty or whitespace-only text throws a SpecException
                                            // naming the property. Non-blank text reaches the
                                            // setter untrimmed, so surrounding spaces are kept.
                                            if ( StringUtils.isBlank(value.getText()) ) {
                                                throw new SpecException("Missing " + propertyName + " definition.", value);
                                            }
                                            method.invoke(target, value.getText());
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                            } else if ( double.class.equals(parameterType) ) {
                                String propertyName = toPropertyName(method.getName());
                                // The same annotation the outer loop already read, so the double
                                // and int branches choose their modes the same way.
                                ParseAs parseAs2 = method.getAnnotation(ParseAs.class);
                                builder.updaters.put(propertyName, new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            double number;
                                            // NON_NEGATIVE and PERCENT select dedicated parsers.
                                            // Every other case, including no annotation, falls
                                            // back to parseNumber with a message that names the
                                            // property.
                                            if ( parseAs2 != null && NumberParseMode.NON_NEGATIVE == parseAs2.mode() ) {
                                                number = ExamUtils.parseNonNegative(propertyName, value.getText(), value);
                                            } else if ( parseAs2 != null && NumberParseMode.PERCENT == parseAs2.mode() ) {
                                                number = ExamUtils.parsePercent(propertyName, value);
                                            } else {
                                                number = ExamUtils.parseNumber(value.getText(), value,
                                                        "Invalid value of \"%s\" is specified for " + propertyName + ".");
                                            }
                                            method.invoke(target, number);
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                            } else if ( int.class.equals(parameterType) ) {
                                String propertyName = toPropertyName(method.getName());
                                ParseAs parseAs2 = method.getAnnotation(ParseAs.class);
                                builder.updaters.put(propertyName, new Updatable() {
                                    @Override
                                    public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                        try {
                                            // Integers go through the same three parse modes as
                                            // doubles and are rounded afterwards.
                                            double number;
                                            if ( parseAs2 != null && NumberParseMode.NON_NEGATIVE == parseAs2.mode() ) {
                                                number = ExamUtils.parseNonNegative(propertyName, value.getText(), value);
                                            } else if ( parseAs2 != null && NumberParseMode.PERCENT == parseAs2.mode() ) {
                                                number = ExamUtils.parsePercent(propertyName, value);
                                            } else {
                                                number = ExamUtils.parseNumber(value.getText(), value,
                                                        "Invalid value of \"%s\" is specified for " + propertyName + ".");
                                            }
                                            // Math.round rounds half up, so 2.5 becomes 3 and -2.5
                                            // becomes -2. The long result is narrowed to int,
                                            // which keeps only the low 32 bits for values outside
                                            // the int range.
                                            method.invoke(target, (int) Math.round(number));
                                        } catch (Throwable ex) {
                                            throw sneakyRethrow(ex);
                                        }
                                    }
                                });
                            } else {
                                // Any other parameter type is tried as an enum. getEnumConstants
                                // returns null for non-enum types, and those setters get no
                                // updater.
                                Object[] enumConstants = parameterType.getEnumConstants();
                                if ( enumConstants != null ) {
                                    // The constants are captured once here, so lookups at update
                                    // time need no further reflection.
                                    Enum[] enums = (Enum[]) enumConstants;
                                    String propertyName = toPropertyName(method.getName());
                                    builder.updaters.put(propertyName, new Updatable() {
                                        @Override
                                        public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                                            try {
                                                String text = value.getText();
                                                // Blank input fails before matching, with the same
                                                // missing-definition message that the String branch
                                                // uses.
                                                if ( StringUtils.isBlank(text) ) {
                                                    throw new SpecException("Missing " + propertyName + " definition.", value);
                                                }
                                                // Normalizing lets hyphenated input match underscore
                                                // constant names; " dash-dot " becomes DASH_DOT.
                                                text = text.trim().toUpperCase().replace('-', '_');
                                                Enum foundEnum = null;
                                                for ( Enum option : enums ) {
                                                    // equalsIgnoreCase also matches constants declared
                                                    // in mixed case, such as Left, after the
                                                    // upper-casing above. The first matching constant
                                                    // wins.
                                                    if ( option.name().equalsIgnoreCase(text) ) {
                                                        foundEnum = option;
                                                        break;
                                                    }
                                                }
                                                if ( foundEnum == null ) {
                                                    // The message quotes the text as written, before
                                                    // trimming and case changes.
                                                    throw new SpecException(
                                                            new MessageBuilder()
                                                                    .append("Invalid ").append(propertyName)
                                                                    .append(" value of ").appendQuoted(value.getText())
                                                                    .append(" is specified.")
                                                                    .build(),
                                                            value);
                                                }
                                                method.invoke(target, foundEnum);
                                            } catch (Throwable ex) {
                                                throw sneakyRethrow(ex);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
            // The finished map is cached only after the whole scan succeeds. An exception during
            // the scan leaves no entry for this class, so the next call scans again.
            updaters = builder.updaters;
            cache.put(builderClass, updaters);
        }
        return updaters;
    }

    /**
     * Only buildUpdaters creates instances, one per cache miss.
     */
    private BuilderUpdaters(Class<? extends ObjectBuilder<?>> builderClass) {
        this.builderClass = builderClass;
    }

    /**
     * Wraps each entry of StretchOptionsBuilder's own map. At update time, the getter is called on
     * the outer target and the inner callback runs on the sub-builder it returns. Keys are copied
     * unchanged, so they share the outer class's namespace and can replace, or be replaced by, its
     * other properties.
     */
    private void addStretchUpdaters(final Method method) throws IllegalAccessException, InstantiationException {
        // This recursive call scans and caches StretchOptionsBuilder on first use, before the
        // outer class's own scan has finished.
        Map<String, Updatable> updaters = buildUpdaters(StretchOptionsBuilder.class);
        for ( Map.Entry<String, Updatable> entry : updaters.entrySet() ) {
            final String key = entry.getKey();
            final Updatable updatable = entry.getValue();
            this.updaters.put(key, new Updatable() {
                @Override
                public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                    try {
                        // The sub-builder is fetched again for each update, and ctx and value pass
                        // through unchanged.
                        StretchOptionsBuilder builder = (StretchOptionsBuilder) method.invoke(target);
                        updatable.update(builder, ctx, value);
                    } catch (Throwable ex) {
                        throw sneakyRethrow(ex);
                    }
                }
            });
        }
    }

    /**
     * Registers shorthand, style, color and width keys for a Side-parameterized border getter and
     * applies each parsed value to every side in sides. Each callback parses once before touching
     * any side, so a parse error leaves all sides unchanged. With Side.Top and Side.Bottom, one
     * width token sets the thickness of both borders.
     */
    private void addBorderUpdaters(final String propertyName, final Method method, final Side... sides) {
        updaters.put(propertyName, new Updatable() {
            @Override
            public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                try {
                    // Parsed once, then the same parsed result is applied to each listed side.
                    BorderShorthandParser parsed = BorderShorthandParser.parse(value);
                    for ( Side side : sides ) {
                        // The getter is called once per side, with that side as its only argument.
                        BorderBuilder builder = (BorderBuilder) method.invoke(target, side);
                        ExamUtils.applyBorderShorthand(parsed, builder);
                    }
                } catch (Throwable ex) {
                    throw sneakyRethrow(ex);
                }
            }
        });
        updaters.put(propertyName + "-style", new Updatable() {
            @Override
            public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                try {
                    // The key passed to parseStyle carries the -style suffix, such as
                    // border-top-style.
                    BorderStyle2 parsed = ExamUtils.parseStyle(value, propertyName + "-style");
                    for ( Side side : sides ) {
                        BorderBuilder builder = (BorderBuilder) method.invoke(target, side);
                        builder.style(parsed);
                    }
                } catch (Throwable ex) {
                    throw sneakyRethrow(ex);
                }
            }
        });
        updaters.put(propertyName + "-color", new Updatable() {
            @Override
            public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                try {
                    // One Color2 is parsed and given to every listed side.
                    Color2 parsed = ColorParser.parseColor(value);
                    for ( Side side : sides ) {
                        BorderBuilder builder = (BorderBuilder) method.invoke(target, side);
                        builder.color(parsed);
                    }
                } catch (Throwable ex) {
                    throw sneakyRethrow(ex);
                }
            }
        });
        updaters.put(propertyName + "-width", new Updatable() {
            @Override
            public final void update(ObjectBuilder<?> target, StringToken ctx, StringToken value) {
                try {
                    // One parseSize result becomes the thickness of every listed side.
                    Length parsed = SizeParser.parseSize(value);
                    for ( Side side : sides ) {
                        BorderBuilder builder = (BorderBuilder) method.invoke(target, side);
                        builder.thickness(parsed);
                    }
                } catch (Throwable ex) {
                    throw sneakyRethrow(ex);
                }
            }
        });
    }

    /**
     * Strips a leading get and a trailing Builder, splits the rest at camel-case boundaries,
     * lower-cases each word and joins the words with hyphens. getPageMarginBuilder gives
     * page-margin, and fillColor gives fill-color.
     */
    private static String toPropertyName(String methodName) {
        String propertyName = methodName;
        if ( propertyName.startsWith("get") ) {
            // Removes the three letters of get; any name that starts with those letters loses
            // them.
            propertyName = propertyName.substring(3);
        }
        if ( propertyName.endsWith("Builder") ) {
            // Removes the seven letters of Builder from the end.
            propertyName = propertyName.substring(0, propertyName.length() - 7);
        }
        // Digits and character-type changes also split words, so lineWidth2 becomes line, Width
        // and 2, and then line-width-2.
        String[] words = StringUtils.splitByCharacterTypeCamelCase(propertyName);
        for ( int i = 0; i < words.length; i++ ) {
            words[i] = words[i].toLowerCase();
        }
        propertyName = String.join("-", words);
        return propertyName;
    }

    /**
     * Rethrows any throwable (checked or not) without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so the original throwable, checked or not,
        // propagates as it is. Call sites infer T as RuntimeException, and the RuntimeException
        // return type lets them write throw sneakyRethrow(ex) so the compiler sees the branch end.
        // An InvocationTargetException from Method.invoke therefore reaches callers still wrapped.
        throw (T) thrown;
    }
}
