package com.bribetra.android.dot.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders sizes ascending by area, breaking ties by width. Sizes with equal area and equal width
 * compare equal.
 */
public class SizeComparator implements Comparator {

        public int compareSizes(Camera.Size firstSize, Camera.Size secondSize) {
            int firstArea = firstSize.width * firstSize.height;
            int secondArea = secondSize.width * secondSize.height;

            if (firstArea > secondArea) {
                return 1;
            } else if (firstArea < secondArea) {
                return -1;
            } else if (firstSize.width > secondSize.width) {
                return 1;
            } else if (firstSize.width < secondSize.width) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareSizes((Camera.Size) o1, (Camera.Size) o2);
        }
    }
