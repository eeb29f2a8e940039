/*
 * Orders camera sizes by ascending pixel area and breaks ties by width, so sorting puts the
 * smallest first, which setOptimalPreviewSize relies on.
 */
package com.bribetra.android.dot.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class SizeComparator implements Comparator<Camera.Size> {

        /**
         * 1200x800 and 1600x600 both have an area of 960000, so the narrower 1200x800 sorts first.
         */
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
        public int compare(Camera.Size firstSize, Camera.Size secondSize) {
            return compareSizes(firstSize, secondSize);
        }
    }
