/*
 * Turns the raw touch events of a view into gesture callbacks. One finger reports press, pan and
 * drag on every move, and a horizontal or vertical swipe each time it travels past swipeThreshold
 * from its anchor; on release it reports a tap if it stayed within 8 pixels. A second finger more
 * than 10 pixels from the first switches to pinch mode, which reports a clamped scale. touchState
 * picks the branch ACTION_MOVE runs, downPoint anchors swipe and tap distances, and lastPoint,
 * updated after every event, gives the pan delta.
 */
package app;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Обработчик событий сенсорного экрана.
 * 
 * Распознаёт касания, перетаскивание, свайпы
 * и масштабирование двумя пальцами.
 */
public abstract class TouchControl implements View.OnTouchListener
{
	// Определяет минимальную длинну движения пальца
	// по экрану для распознавания движения
	// как Swipe, а не пассивного тача (обычного прикосновения).
	public int swipeThreshold = 100;

	// Переключение между TOUCH_IDLE (по умолчанию), TOUCH_DRAG (при
	// прикосновении одним пальцем) и TOUCH_2_FINGER (при прикосновении
	// двумя пальцами)
	int touchState = TOUCH_IDLE;
	static final int TOUCH_IDLE = 0;
	static final int TOUCH_DRAG = 1;
	static final int TOUCH_2_FINGER = 2;
	/**
	 * Scale in effect when the second finger landed; each pinch adds its change to this base, so
	 * successive pinches accumulate.
	 */
	private float pinchBaseScale = 0.5f;
	public float scale = pinchBaseScale;

	// точка начала касания (сдвигается после распознанного свайпа)
	public PointF downPoint = new PointF();
	// последнее положение пальца
	public PointF lastPoint = new PointF();
	float pinchStartSpan = 1; // расстояние между касаниями в начале определения масштаба

	public TouchControl()
	{
	}

	public abstract void onPress(float x, float y);

	public abstract void onTap(float x, float y);

	public abstract void onDrag(float x, float y);

	public abstract void onRelease(float x, float y);

	public abstract void onPan(float dx, float dy);

	public abstract void onHorizontalSwipe(boolean leftToRight);

	public abstract void onVerticalSwipe(boolean bottomToTop);

	public abstract void onScale(float scale);

	private float touchSpan(MotionEvent event)
	{
		// Pixel distance between pointer indices 0 and 1, e.g. (0,0) and (30,40) give 50.
		float xSpan = event.getX(0) - event.getX(1);
		float ySpan = event.getY(0) - event.getY(1);
		return (float) Math.sqrt((xSpan * xSpan) + (ySpan * ySpan));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		// Masking strips the pointer index bits so down and up events of any extra finger match
		// the POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			onPress(event.getX(), event.getY());
			downPoint.set(event.getX(), event.getY());
			touchState = TOUCH_DRAG;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			pinchStartSpan = touchSpan(event);
			// A span of 10 px or less leaves the state as is, so the first finger keeps dragging;
			// it also keeps pinchStartSpan well away from zero for the division below.
			if (pinchStartSpan > 10)
			{
				pinchBaseScale = scale;
				touchState = TOUCH_2_FINGER;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any extra finger ends both pinch and drag until the next ACTION_DOWN.
			touchState = TOUCH_IDLE;
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchState == TOUCH_DRAG)
			{
				// Positive dx or dy means the finger moved left or up from the anchor.
				float dx = downPoint.x - event.getX();
				float dy = downPoint.y - event.getY();

				onPan(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
				onDrag(event.getX(), event.getY());

				// Example: anchor x 0 and finger at 150 give dx -150, so a left-to-right swipe
				// fires and the anchor moves to 150; another 100+ px fires again, so one long drag
				// can raise several swipes.
				if (Math.abs(dx) > swipeThreshold)
				{
					if (dx < 0)
					{
						Log.i("MyTouchControl", "Swipe Left to Right");
						onHorizontalSwipe(true);
					}
					else
					{
						Log.i("MyTouchControl", "Swipe Right to Left");
						onHorizontalSwipe(false);
					}
					downPoint.x = event.getX();
				}
				if (Math.abs(dy) > swipeThreshold)
				{
					if (dy < 0)
					{
						Log.i("MyTouchControl", "Swipe Top to Bottom");
						onVerticalSwipe(false);
					}
					else
					{
						Log.i("MyTouchControl", "Swipe Bottom to Top");
						onVerticalSwipe(true);
					}
					downPoint.y = event.getY();
				}
			}
			else if (touchState == TOUCH_2_FINGER)
			{
				float touchSpan = touchSpan(event);
				if (touchSpan > 10)
				{
					// Spreading lowers and pinching raises the value, clamped to [0,1]: base 0.5
					// and start span 200 give 1 at span 100 and 0 at span 400.
					scale = Math.min(1, Math.max(0, pinchBaseScale + (1 - touchSpan / pinchStartSpan)));
					onScale(scale);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			onRelease(event.getX(), event.getY());
			int xTravel = (int) Math.abs(event.getX() - downPoint.x);
			int yTravel = (int) Math.abs(event.getY() - downPoint.y);
			// Travel is measured from downPoint, which swipes move along.
			if (xTravel < 8 && yTravel < 8)
			{
				v.performClick();
				onTap(event.getX(), event.getY());
			}
			touchState = TOUCH_IDLE;
			break;
		default:
			break;
		}

		// Запоминание последнего положения пальца
		// для вычисления смещения в onPan.
		lastPoint.x = event.getX();
		lastPoint.y = event.getY();

		// Returning true claims every event so the view keeps receiving the rest of the gesture.
		return true;
	}
}
