package cutout.shape.lib.io;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A cut-out shape read from a plain-text asset. The file holds whitespace-separated tokens;
 * a line starting with # is a comment:
 * <pre>
 * size 100 100          (optional: the box the coordinates live in; else the points' bounds)
 * M x y                 move to
 * L x y                 line to
 * Q x1 y1 x y           quadratic curve to
 * C x1 y1 x2 y2 x y     cubic curve to
 * Z                     close the figure
 * </pre>
 * All coordinates are absolute. getPath scales the shape's box onto a target rect.
 */
public class ShapePath {

    private final Context context;
    private final String assetFile;
    private final Path path = new Path();
    private final RectF box = new RectF();

    public ShapePath(Context context, String assetFile) {
        this.context = context;
        this.assetFile = assetFile;
    }

    /** Reads the asset; returns false (and leaves an empty shape) when it cannot be read. */
    public boolean parse() {
        path.reset();
        box.setEmpty();
        List<String> tokens = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetFile)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                for (String t : line.split("\\s+")) tokens.add(t);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            int i = 0;
            while (i < tokens.size()) {
                String cmd = tokens.get(i++);
                switch (cmd) {
                    case "size":
                        box.set(0, 0, num(tokens, i), num(tokens, i + 1));
                        i += 2;
                        break;
                    case "M":
                        path.moveTo(num(tokens, i), num(tokens, i + 1));
                        i += 2;
                        break;
                    case "L":
                        path.lineTo(num(tokens, i), num(tokens, i + 1));
                        i += 2;
                        break;
                    case "Q":
                        path.quadTo(num(tokens, i), num(tokens, i + 1), num(tokens, i + 2), num(tokens, i + 3));
                        i += 4;
                        break;
                    case "C":
                        path.cubicTo(num(tokens, i), num(tokens, i + 1), num(tokens, i + 2), num(tokens, i + 3),
                                num(tokens, i + 4), num(tokens, i + 5));
                        i += 6;
                        break;
                    case "Z":
                        path.close();
                        break;
                    default:
                        throw new IllegalArgumentException("unknown command " + cmd);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            path.reset();
            return false;
        }
        if (box.isEmpty()) {
            path.computeBounds(box, true);
        }
        return !path.isEmpty();
    }

    private static float num(List<String> tokens, int i) {
        return Float.parseFloat(tokens.get(i));
    }

    /** Width of the shape's box (0 before a successful parse). */
    public float getWidth() {
        return box.width();
    }

    public float getHeight() {
        return box.height();
    }

    /** The outline scaled from the shape's box onto dst. */
    public Path getPath(RectF dst) {
        Path out = new Path();
        if (box.isEmpty()) return out;
        Matrix m = new Matrix();
        m.setRectToRect(box, dst, Matrix.ScaleToFit.FILL);
        path.transform(m, out);
        return out;
    }
}
