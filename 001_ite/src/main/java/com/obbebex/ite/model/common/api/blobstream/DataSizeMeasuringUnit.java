package com.obbebex.ite.model.common.api.blobstream;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * The Data Size Measuring Unit provides several tools to help
 * converting the data-size from a server data stream into a
 * represented unit.
 */
public enum DataSizeMeasuringUnit {

    /**
     * Byte.
     */
    BYTE("byte", "B"),
    /**
     * Kibibyte.
     */
    KIBI_BYTE("kibibyte", "KiB"),
    /**
     * Mebibyte.
     */
    MEBI_BYTE("mebibyte", "MiB"),
    /**
     * Gibibyte.
     */
    GIBI_BYTE("gibibyte", "GiB"),
    /**
     * Tebibyte.
     */
    TEBI_BYTE("tebibyte", "TiB");

    /**
     * Defines the LONGNAME constant.
     * <p/>
     * The long name of the unit.
     */
    private final String LONGNAME;

    /**
     * Defines the SHORTNAME constant.
     * <p/>
     * The short name of the unit.
     */
    private final String SHORTNAME;

    /**
     * Creates a DataSizeMeasuringUnit object with the given names.
     */
    private DataSizeMeasuringUnit(final String longname, final String shortname) {
        this.LONGNAME = longname;
        this.SHORTNAME = shortname;
    }

    /**
     * Converts the given byte-size into a readable form.
     * It adds the shortname of the attached unit.
     * <p/>
     * For example.
     * "17,08 KiB"
     *
     * @param targetUnit The target Unit to use. If this argument is null, the
     *                   method will resolve the unit automatically.
     * @param bytesize   The size in bytes.
     * @return A String value.
     * @see #getShortName()
     */
    public static String getReadableSize(final DataSizeMeasuringUnit targetUnit,
                                         final long bytesize) {
        double size = 0;
        String unit = "";
        final DecimalFormat df = new DecimalFormat("0.###");
        // CEILING rounds up at the third decimal, so a non-zero size never prints as 0. 500 bytes
        // shown in MiB is 0.000477, which prints as "0.001 MiB". The decimal separator follows the
        // default locale.
        df.setRoundingMode(RoundingMode.CEILING);
        if (targetUnit == null) {
            // The thresholds are exact powers of two. 1023 bytes prints as "1023 B" and 1024 bytes
            // as "1 KiB".
            final double kibiByte = Math.pow(2, 10d);
            final double mebiByte = Math.pow(2, 20d);
            final double gibiByte = Math.pow(2, 30d);
            final double tebiByte = Math.pow(2, 40d);
            if (bytesize < kibiByte) {
                size = DataSizeMeasuringUnit.convertUnit(
                        DataSizeMeasuringUnit.BYTE, bytesize);
                unit = DataSizeMeasuringUnit.BYTE.SHORTNAME;
            } else if (bytesize >= kibiByte && bytesize < mebiByte) {
                size = DataSizeMeasuringUnit.convertUnit(
                        DataSizeMeasuringUnit.KIBI_BYTE, bytesize);
                unit = DataSizeMeasuringUnit.KIBI_BYTE.SHORTNAME;
            } else if (bytesize >= mebiByte && bytesize < gibiByte) {
                size = DataSizeMeasuringUnit.convertUnit(
                        DataSizeMeasuringUnit.MEBI_BYTE, bytesize);
                unit = DataSizeMeasuringUnit.MEBI_BYTE.SHORTNAME;
            } else if (bytesize >= gibiByte && bytesize < tebiByte) {
                size = DataSizeMeasuringUnit.convertUnit(
                        DataSizeMeasuringUnit.GIBI_BYTE, bytesize);
                unit = DataSizeMeasuringUnit.GIBI_BYTE.SHORTNAME;
            } else if (bytesize >= tebiByte) {
                size = DataSizeMeasuringUnit.convertUnit(
                        DataSizeMeasuringUnit.TEBI_BYTE, bytesize);
                unit = DataSizeMeasuringUnit.TEBI_BYTE.SHORTNAME;
            }
        } else {
            // An explicit unit is applied without checking its range. 5 GiB requested in KiB
            // prints as "5242880 KiB".
            size = DataSizeMeasuringUnit.convertUnit(targetUnit, bytesize);
            unit = targetUnit.SHORTNAME;
        }
        final String strSize = df.format(size);
        return new StringBuilder().append(strSize).append(" ").append(unit)
                .toString();
    }

    /**
     * Converts the given byte-size into the specified unit.
     * Negative sizes are treated as their absolute value.
     *
     * @param targetUnit The target Unit to use.
     * @param bytesize   The size in bytes.
     * @return A double value.
     */
    public static double convertUnit(final DataSizeMeasuringUnit targetUnit,
                                     final long bytesize) {
        // getReadableSize resolves a null unit itself before calling this method, so only direct
        // callers can reach this exception.
        if (targetUnit == null) {
            throw new IllegalArgumentException("At least one argument is null!");
        }
        long bytes = bytesize;
        if (bytes < 0) {
            bytes = -bytes;
        }
        switch (targetUnit) {
            case BYTE:
                return bytes;
            case KIBI_BYTE:
                // Example: 17490 / 1024 = 17.080078..., which getReadableSize prints as "17.081
                // KiB".
                return bytes / Math.pow(2, 10d);
            case MEBI_BYTE:
                return bytes / Math.pow(2, 20d);
            case GIBI_BYTE:
                return bytes / Math.pow(2, 30d);
            case TEBI_BYTE:
                return bytes / Math.pow(2, 40d);
            // Every current constant has a case above. A new constant needs a case here and a
            // branch in the getReadableSize ladder.
            default:
                throw new RuntimeException(
                        "Unexpected source unit detected!");
        }

    }

    /**
     * Returns the long name of this unit.
     * <p/>
     * For example: byte
     *
     * @return A String value.
     */
    public String getLongName() {
        return this.LONGNAME;
    }

    /**
     * Returns the short name of this unit.
     * <p/>
     * For example: B
     *
     * @return A String value.
     */
    public String getShortName() {
        return this.SHORTNAME;
    }

}
