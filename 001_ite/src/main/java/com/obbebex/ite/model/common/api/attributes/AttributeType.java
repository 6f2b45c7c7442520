package com.obbebex.ite.model.common.api.attributes;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;

/**
 * Each constant turns loosely typed input into its runtime class, renders values as strings and
 * supplies a default. The external form names the type when parsing, and INTEGER and REAL both
 * also answer to "Number", which parses to INTEGER.
 */
public enum AttributeType {

    STRING(String.class, "String") {
        @Override
        public String convertToAttributeType(Object value) {
            if (value == null) {
                return null;
            } else if (value instanceof String) {
                return (String) value;
            }
            // Only String or null is accepted. Other objects are not converted through their
            // toString.
            throw new IllegalArgumentException("Not supported datatype found!");

        }

        @Override
        public String toString(Object value) {
            String string = convertToAttributeType(value);
            return string;
        }

        @Override
        public String getDefaultValue() {
            return new String();
        }

    },

    BOOLEAN(Boolean.class, "Boolean") {
        @Override
        public Boolean convertToAttributeType(Object value) {
            if (value == null) {
                return null;
            } else if (value instanceof Boolean) {
                return (Boolean) value;
            } else if (value instanceof String) {
                // Boolean.valueOf never throws: any string other than "true", ignoring case, gives
                // false.
                return Boolean.valueOf((String) value);
            }
            throw new IllegalArgumentException("Not supported datatype found!");
        }

        @Override
        public String toString(Object value) {
            Boolean bool=convertToAttributeType(value);
            if (bool==null) {
                return null;
            }
            return bool.toString();
        }

        @Override
        public Boolean getDefaultValue() {
            return false;
        }
    },

    INTEGER(Long.class, "Number", "Integer") {
        @Override
        public Long convertToAttributeType(Object value) {
            if (value == null) {
                return null;
            } else if (value instanceof Integer) {
                return (long) (Integer) value;
            } else if (value instanceof Long) {
                return (Long) value;
            } else if (value instanceof String) {
                // Decimal strings such as "1.5" make parseLong throw NumberFormatException, which
                // is an IllegalArgumentException.
                return Long.parseLong((String)value);
            } else if (value instanceof Number) {
                // Other Number types are truncated toward zero, so 2.9 becomes 2.
                return ((Number) value).longValue();
            }
            throw new IllegalArgumentException("Not supported datatype found!");
        }



        @Override
        public String toString(Object value) {
            Long lonq =convertToAttributeType(value);
            if (lonq==null) {
                return null;
            }
            return lonq.toString();
        }

        @Override
        public Long getDefaultValue() {
            return 0L;
        }
    },

    REAL(Double.class, "Real", "Number") {
        @Override
        public Double convertToAttributeType(Object value) {
            if (value == null) {
                return null;
            }
            String parsedValue = "";
            // The pattern allows up to 15 fraction digits, no grouping and no exponent. Its
            // separator comes from the default locale, hence the comma replacement below; digits and
            // minus sign are ASCII.
            DecimalFormat df = getDecimalFormat();
            if (value instanceof Double) {
                parsedValue = df.format(((Double) value));
            } else if (value instanceof Float) {
                // Going through Float.toString keeps the short decimal form, so 0.1f becomes 0.1
                // instead of 0.10000000149011612.
                Double dbl = new Double(Float.toString((Float) value));
                parsedValue = df.format(dbl);
            } else if (value instanceof String) {
                parsedValue = getValidatedNumber((String) value);
                // Blank or space-only input yields null, not the default value.
                if (parsedValue == null || parsedValue.length() == 0) {
                    return null;
                }
                Double dbl=Double.valueOf(parsedValue);
                parsedValue = df.format(dbl);
            } else {
                throw new IllegalArgumentException("Not supported datatype found!");
            }

            parsedValue = parsedValue.replace(",", ".");
            String scale = "";
            String precision = "";

            if (parsedValue.indexOf(".") != -1) {
                // Here precision holds the digits before the separator and scale those after it:
                // "-1234.5678" gives "1234" and "5678".
                precision = parsedValue.substring(0, parsedValue.indexOf("."));
                scale = parsedValue.substring(parsedValue.indexOf(".") + 1);
            } else {
                precision = parsedValue;
            }
            precision = precision.replace("+", "");
            precision = precision.replace("-", "");
            if (precision.length() == 0 && scale.length() == 0) {
                return null;
            }
            // Sign characters were removed above, so only digits count. 1e16 formats as 17 digits
            // and is rejected.
            if (precision.length() > 15) {
                throw new IllegalArgumentException("The value is too big, " +
                        "only 15 digits before decimal separator are allowed!");
            }
            // The check runs after formatting, which has already rounded to 15 places. 0.1 + 0.2
            // becomes "0.3" and passes, while 0.12345 fails.
            if (scale.length() > 4) {
                throw new IllegalArgumentException("The value can only have a decimal place with 4 digits!");
            }

            return Double.valueOf(parsedValue);
        }

        private DecimalFormat getDecimalFormat() {
            DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
            symbols.setZeroDigit('0');
            symbols.setMinusSign('-');
            if (symbols.getDecimalSeparator() != ',') {
                symbols.setDecimalSeparator('.');
            }
            return new DecimalFormat("0.###############", symbols);
        }

        /**
         * This returns a valid number representation. The number format is valid if it can be parsed as a Double and
         * handles `,` as a decimal separator.
         *
         * @param number a string representing a number or the string to be tested.
         * @return the valid number representation, an empty string for blank input or null for null input
         */
        private String getValidatedNumber(String number) {
            if (number == null) {
                return null;
            }
            // Comma becomes the decimal separator and spaces are dropped: "1 234,5" gives
            // "1234.5", but "1,234.5" gives "1.234.5" and is rejected.
            number = number.replace(",", ".");
            number = number.replaceAll(" ", "");
            if (number.length() == 0) {
                return "";
            }
            try {
                new Double(number);
                return number;
            } catch (NumberFormatException e) {
                // Parse failures surface as IllegalArgumentException carrying the original
                // message.
                throw new IllegalArgumentException(e.getMessage());
            }


        }

        @Override
        public String toString(Object value) {
            Double dbl= convertToAttributeType(value);
            if (dbl==null) {
                return null;
            }
            // Same pattern as in conversion, so 1.0 is written as "1".
            return getDecimalFormat().format(dbl);
        }

        @Override
        public Double getDefaultValue() {
            return 0.0;
        }
    },

    FILE(File.class, "File") {
        @Override
        public File convertToAttributeType(Object value) {
            if (value == null) {
                return null;
            } else if (value instanceof String) {
                File file = new File((String) value);
                return file;
            } else if (value instanceof File) {
                return (File) value;
            }
            throw new IllegalArgumentException("Not supported datatype found!");
        }

        @Override
        public String toString(Object value) {
            File file = convertToAttributeType(value);
            if (file == null) {
                return null;
            }
            return file.getPath();
        }

        @Override
        public File getDefaultValue() {
            return new File("");
        }
    },

    FOLDER(File.class, "Directory", "Folder") {
        @Override
        public File convertToAttributeType(Object value) {
            if (value == null) {
                return null;
            } else if (value instanceof String) {
                File file = new File((String) value);
                return file;
            } else if (value instanceof File) {
                return (File) value;
            }
            throw new IllegalArgumentException("Not supported datatype found!");
        }

        @Override
        public String toString(Object value) {
            File file = convertToAttributeType(value);
            if (file == null) {
                return null;
            }
            return file.getPath();
        }

        @Override
        public File getDefaultValue() {
            return new File("");
        }
    },

    URL(java.net.URL.class, "URL") {
        @Override
        public java.net.URL convertToAttributeType(Object value) {
            if (value == null) {
                return null;
            } else if (value instanceof String) {
                try {
                    java.net.URL url = new java.net.URL((String) value);
                    return url;
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException("The given string is not a qualified url.");
                }
            } else if (value instanceof java.net.URL) {
                return (java.net.URL) value;
            }
            throw new IllegalArgumentException("Not supported datatype found!");
        }

        @Override
        public String toString(Object value) {
            java.net.URL url = convertToAttributeType(value);
            if (url == null) {
                return null;
            }
            // The full external form is returned, so it can be passed back to
            // convertToAttributeType.
            return url.toExternalForm();
        }

        @Override
        public java.net.URL getDefaultValue() {
            try {
                // The literal uses the http protocol, which every Java runtime supports, so the
                // catch is not reached in practice.
                return new java.net.URL("http://auto.generated.url");
            } catch (MalformedURLException e) {
                throw new RuntimeException("Bug: Generating default url fails!");
            }
        }
    },

    DATE(Date.class, "Date") {

        @Override
        public Date convertToAttributeType(Object value) {
            if (value == null) {
                return null;
            } else if (value instanceof Date) {
                return (Date) value;
            } else if (value instanceof Long) {
                return new Date((Long) value);
            } else if (value instanceof String) {
                // Strings are read as epoch milliseconds, matching toString below. Formatted date
                // text throws NumberFormatException.
                return new Date(Long.parseLong((String) value));
            } else if (value instanceof Number) {
                long longValue = ((Number) value).longValue();
                return new Date(Long.valueOf(longValue));
            }
            throw new IllegalArgumentException("Not supported datatype found!");
        }

        @Override
        public String toString(Object value) {
            Date date = convertToAttributeType(value);
            if (date == null) {
                return null;
            }
            Long time = date.getTime();
            return time.toString();
        }

        @Override
        public Date getDefaultValue() {
            // Epoch zero, the same instant as the string "0".
            return new Date(0L);
        }
    };


    private final String[] additionalStrings;
    private final String externalForm;

    /**
     * Standard constructor of the enum.
     *
     * @param elementClass the java runtime class of an attribute.
     * @param externalForm the external representation of an attribute's type.
     */
    private AttributeType(Class<?> elementClass, String externalForm) {
        // elementClass is not kept. The null array leaves additionalStrings null, which matches()
        // checks for.
        this(elementClass, externalForm, (String[]) null);
    }

    /**
     * Standard constructor
     *
     * @param elementClass            the java runtime class of the attribute
     * @param externalForm            the external representation of an attribute's type.
     * @param additionalParseStrings  additional Strings which are sensed for a matching.
     */
    private AttributeType(Class<?> elementClass, String externalForm, String... additionalParseStrings) {
        this.externalForm = externalForm;
        additionalStrings = additionalParseStrings;
    }

    /**
     * This method returns an matching enum type of String value.
     *
     * @param value the string value which should be used.
     * @return a corresponding enum value, otherwise a RuntimeException is thrown.
     */
    public static AttributeType parseType(String value) {
        // Types are tried in declaration order, so "Number" resolves to INTEGER and never to REAL.
        for (AttributeType i : AttributeType.values()) {
            if (i.matches(value) == true) {
                return i;
            }
        }
        // A null or unknown name always ends here, since equals(null) is false for every form.
        throw new RuntimeException("illegal Type `" + value + "`");
    }

    /**
     * Private method which matches for the current string representation for this type.
     *
     * @param value the string value which should be tested.
     * @return true if the given value matches to the values inside this enum.
     */
    private boolean matches(String value) {
        if (externalForm.equals(value)) {
            return true;
        }
        if (additionalStrings != null) {
            for (String i : additionalStrings) {
                if (i.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return the string representation of an enum value.
     *
     * @return the string representation of an attribute attribute types.
     */
    public String toExternalForm() {
        return externalForm;
    }

    /**
     * This method converts the value
     *
     * @param value the value which should be converted.
     * @return the converted runtime value.
     */
    public abstract Object convertToAttributeType(Object value);

    /**
     * This method convert a given runtime java expression to the a attribute type string expression.
     *
     * @param value runtime java expression to the a attribute type string expression.
     * @return returns the corresponding attribute string expression.
     */
    public abstract String toString(Object value);

    /**
     * Return the default value of an attribute type as a runtime java expression.
     *
     * @return the default attribute value
     */
    public abstract Object getDefaultValue();
}
