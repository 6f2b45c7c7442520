/*
 * Turns a test mean into an SWT Color by reading the current project's attribute named "color_"
 * plus the test mean's name, whose String value should read "r,g,b". getInstance hands out one
 * lazily created helper. getTestMeanColor caches the result for each TestMean in a map. getColor
 * shares Color objects by RGB through one ColorRegistry keyed "r/g/b".
 */
package com.obbebex.ite.application.helper;

import com.obbebex.ite.model.project.api.Attribute;
import com.obbebex.ite.testmeans.api.TestMean;

import java.util.HashMap;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class TestMeanColorHelper {

	private static TestMeanColorHelper instance = null;
	private ColorRegistry colorRegistry;
	private HashMap<TestMean, Color> testMeanToColorMap = new HashMap<TestMean, Color>();

	public static TestMeanColorHelper getInstance() {
		if (instance == null) {
			instance = new TestMeanColorHelper();
		}
		return instance;
	}

	public Color getTestMeanColor(TestMean testMean) {

		if (testMean != null) {
			Color color = testMeanToColorMap.get(testMean);
			// Uses containsKey rather than a null check on color. A test mean cached with a null
			// colour, because it has no attribute or an unusable value, returns null at once
			// without another attribute lookup.
			if (testMeanToColorMap.containsKey(testMean)) {
				return color;
			}

			// Start time for the elapsed-milliseconds line printed to stderr below.
			long s = System.currentTimeMillis();
			//test mean color has form: color_<testmeanname> and the stored value has form: r,g,b
			
			Attribute colorAtrr = ProjectHelper.getInstance().getCurrentProject().getProjectAttributeByName("color_"+testMean.getName());
			
			if (colorAtrr != null) {
				Object dataObj = colorAtrr.getValue();
				
				if ((dataObj != null) && (dataObj instanceof java.lang.String)) {
					String data = (String)dataObj;
					String[] colorSplit = data.split(",");
					// Only exactly three parts are parsed. For example "255,128,0" gives r=255,
					// g=128, b=0, while "255,128" leaves color null, and that null is then cached.
					if (colorSplit != null && colorSplit.length == 3) {
						try {
							color = getColor(Integer.parseInt(colorSplit[0]), Integer.parseInt(colorSplit[1]), Integer.parseInt(colorSplit[2]));
						} catch (Throwable t) {
							t.printStackTrace();
							// Parse or RGB errors, such as " 128" with a space or a value of 256,
							// return null before the map put, so the attribute is read again on
							// the next call.
							return null;
						}
					}
					
				}
			} 

			testMeanToColorMap.put(testMean, color);
			System.err.println("Get color from attribute: "+(System.currentTimeMillis()-s) + " ms");
			return color;
		}

		return null;
	}

	private Color getColor(int r, int g, int b) {

		if (colorRegistry == null) {
			colorRegistry = new ColorRegistry();
		}

		// Key example: 255,128,0 becomes "255/128/0", so equal triples share one registry entry
		// and one Color.
		String id = r + "/" + g + "/" + b;

		// getRGB is null for an unknown key, so each RGB is put into the registry only once.
		if (colorRegistry.getRGB(id) == null) {
			colorRegistry.put(id, new RGB(r, g, b));
			return colorRegistry.get(id);
		}

		return colorRegistry.get(id);

	}
}
