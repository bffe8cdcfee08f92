/*
 * Shared constants: five fixed sets of two-character code strings, and an enum of rotation
 * directions whose toString yields a lowercase label.
 */
package com.veldetro.myq.device.type;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface DeviceCodes
{
    Set<String> codeGroupOne = new HashSet<>(Arrays.asList("03", "04", "05"));
    Set<String> codeGroupTwo = new HashSet<>(Arrays.asList("23", "24", "25", "26"));
    /**
     * The groups overlap. "23" and "24" appear both here and in codeGroupTwo, so a code can belong
     * to more than one group.
     */
    Set<String> codeGroupThree = new HashSet<>(Arrays.asList("20", "21", "22", "23", "24", "A2", "A3", "82", "83"));
    Set<String> codeGroupFour = new HashSet<>(Arrays.asList("0A", "0B", "0C", "0D", "0E", "0F", "10", "11", "13"));
    Set<String> codeGroupFive = new HashSet<>(Arrays.asList("27", "28", "2A", "2B", "86", "A6", "C0"));

    public enum RotationDirection
    {
        COUNTER_CLOCKWISE_LOCKED("counterclockwise"),
        COUNTER_CLOCKWISE_UNLOCKED("clockwise");

        final String label;

        RotationDirection(final String directionLabel)
        {
            this.label = directionLabel;
        }

        /**
         * Returns the label rather than the constant name. For example, COUNTER_CLOCKWISE_LOCKED
         * prints as "counterclockwise".
         */
        @Override
        public String toString()
        {
            return label;
        }
    }
}
