/*
 * Stand-in for AChartEngine, which no registry here serves: the chart view. It draws the x axis,
 * the x text labels and each series as a plain line over its scale's axis ranges; repaint draws
 * it again.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public void repaint() {
        postInvalidate();
    }

    /**
     * Only the x axis, its text labels and each series as joined line segments are drawn; unlike
     * AChartEngine there is no y axis, y label, legend or point marker, whatever the renderer asks
     * for.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = renderer.getMargins();
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2] - renderer.getLabelsTextSize() * 1.5f;
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            float x = left + (right - left) * fraction(label.getKey(), renderer.getXAxisMin(0), renderer.getXAxisMax(0));
            canvas.drawText(label.getValue(), x, bottom + renderer.getLabelsTextSize() * 1.2f, paint);
        }
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            int scale = series.getScaleNumber();
            if (s < renderer.getSeriesRendererCount()) {
                XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
                paint.setColor(seriesRenderer.getColor());
                paint.setStrokeWidth(seriesRenderer.getLineWidth());
            }
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = left + (right - left) * fraction(series.getX(i), renderer.getXAxisMin(scale), renderer.getXAxisMax(scale));
                float y = bottom - (bottom - top) * fraction(series.getY(i), renderer.getYAxisMin(scale), renderer.getYAxisMax(scale));
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }

    private static float fraction(double value, double min, double max) {
        return max == min ? 0 : (float) ((value - min) / (max - min));
    }
}
