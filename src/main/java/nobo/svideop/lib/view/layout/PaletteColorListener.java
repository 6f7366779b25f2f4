/*
 * Takes the color a palette yields and turns it into the radial gradient that a TouchLayout fills
 * its circle with.
 */
package nobo.svideop.lib.view.layout;

import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import app.ui.color.palette.PaletteLoader;

class PaletteColorListener implements PaletteLoader.OnPaletteColorListener
{
	final TouchLayout layout;

	PaletteColorListener(TouchLayout layout)
	{
		this.layout = layout;
	}

	@Override public void onColor(Drawable d, int color)
	{
		// The HSV result goes into the layout's shared hsv array and overwrites whatever setColor
		// last wrote there.
		Color.colorToHSV(color, layout.hsv);
		RadialGradient radialGrad = new RadialGradient(layout.centerX, layout.centerY,
				layout.radius + layout.gradientWidth,
				layout.createColors(layout.hsv),
				new float[] { 0, 1f }, Shader.TileMode.REPEAT);
		layout.paint.setShader(radialGrad);
	}
}
