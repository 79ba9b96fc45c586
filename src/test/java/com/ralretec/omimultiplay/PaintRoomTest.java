/*
 * Exercises the shared paint room. Joining writes presence and a colour to the database. The
 * user's touches are sent as action strings and drawn, and other devices' action strings are
 * replayed onto the same picture. Leaving clears the user's nodes and stops listening. Touches go
 * straight to the DrawingView, and AppHost.idle follows each one so writes and listeners have run
 * before any check. Drawn strokes are read from Robolectric's legacy canvas shadow, which keeps a
 * history of paths and their paints; the LEGACY graphics mode is what puts that shadow in use.
 */
package com.ralretec.omimultiplay;

import static com.ralretec.omimultiplay.AppHost.map;
import static com.ralretec.omimultiplay.AppHost.read;
import static com.ralretec.omimultiplay.AppHost.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralretec.omimultiplay.InternalClasses.GlobalDetails;
import com.ralretec.omimultiplay.androidviews.DrawingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Arrays;

/** The shared paint room (PaintRoom with DrawingView), opened from the hub's "Paint room". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PaintRoomTest {

    /**
     * A started room's colour must equal one of these exact strings; List.contains compares with
     * equals, so case matters.
     */
    private static final String[] COLOURS = {"#f4aa42", "#edc895", "#eeff5b", "#66ff5b", "#5effc1", "#1d9b6b",
            "#6dfffa", "#6dceff", "#6da7ff", "#4652fc", "#af66ff", "#f266ff", "#ff66ad", "#fc3755", "#ff6219"};

    private GameSelectPanel hub;
    private PaintRoom room;
    private DrawingView canvas;

    @Before
    public void setUp() {
        AppHost.reset();
        // PaintRoom.color is static and survives from test to test. Clearing it means the join
        // checks see the colour picked by this opening, and the random-start loop begins with no
        // colour.
        PaintRoom.color = null;
        hub = GameSelectPanelTest.hub(false);
        room = (PaintRoom) GameSelectPanelTest.tap(hub, R.id.btn_paint_room);
        canvas = room.findViewById(R.id.d_view);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are 0; the event goes to the canvas view itself, so
        // x and y are in its own coordinates.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        AppHost.idle();
    }

    /**
     * One whole stroke: down at (10,20), a move to (60,20), then up; a path is committed to the
     * picture on the up.
     */
    private void stroke() {
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 60, 20);
        touch(MotionEvent.ACTION_UP, 60, 20);
    }

    /** The strokes committed to the room's picture, oldest first. */
    private ShadowLegacyCanvas drawn() {
        return (ShadowLegacyCanvas) Shadow.extract(canvas.getCanvas());
    }

    private Paint lastStroke() {
        // History is oldest first, so count - 1 is the newest stroke; with nothing drawn the index
        // is -1 and the call fails.
        return drawn().getDrawnPathPaint(drawn().getPathPaintHistoryCount() - 1);
    }

    private void tapSwatch(int colour) {
        // The swatches are the eraser's siblings; a swatch is matched by its ColorDrawable
        // background equal to the given ARGB value.
        ViewGroup bar = (ViewGroup) room.findViewById(R.id.art_eraser).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == colour) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no swatch");
    }

    @Test
    public void joinsSendsStrokesAndDrawsEveryoneAtTheSameWidth() {
        // Opening the room writes "ok" under the join node for u1, stores the chosen colour under
        // u1's node, and sets the inpaint flag.
        assertEquals("ok", read("paint_room_join/u1"));
        String mine = PaintRoom.color;
        assertTrue(Arrays.asList(COLOURS).contains(mine));
        assertEquals(mine, read("paint_room/u1/color"));
        assertTrue(GlobalDetails.inpaint);

        touch(MotionEvent.ACTION_DOWN, 10, 20);
        // Each action is sent as "code@@x@@y" with the floats' toString form. The code is
        // MotionEvent's action value: 0 for down, 2 for move, 1 for up.
        assertEquals("0@@10.0@@20.0", read("paint_room/u1/act"));
        touch(MotionEvent.ACTION_MOVE, 60, 20);
        assertEquals("2@@60.0@@20.0", read("paint_room/u1/act"));
        touch(MotionEvent.ACTION_UP, 60, 20);
        assertEquals("1@@60.0@@20.0", read("paint_room/u1/act"));
        // Only the up commits a path, so one stroke leaves exactly one history entry.
        assertEquals(1, drawn().getPathPaintHistoryCount());
        assertEquals(Color.parseColor(mine), lastStroke().getColor());

        // Another device joins and draws, writing as that device would.
        seed("paint_room_join/u2", "ok");
        // u2's node is seeded with its colour and a down action together, then move and up replace
        // act in turn. The room is expected to replay these as one red stroke.
        seed("paint_room/u2", map("color", "#ff0000", "act", "0@@5.0@@5.0"));
        seed("paint_room/u2/act", "2@@50.0@@50.0");
        seed("paint_room/u2/act", "1@@50.0@@50.0");
        assertEquals(2, drawn().getPathPaintHistoryCount());
        assertEquals(Color.RED, lastStroke().getColor());
        // The user's own stroke and the other's are drawn at the same pen width.
        assertEquals(canvas.thik, drawn().getDrawnPathPaint(0).getStrokeWidth(), 0f);
        assertEquals(canvas.thik, lastStroke().getStrokeWidth(), 0f);

        // Actions that are not "code@@x@@y" are ignored.
        seed("paint_room/u2/act", "0@@5.0");
        // Three parts, but x and y are not numbers. Like the two-part action above, it must
        // neither throw nor add a path.
        seed("paint_room/u2/act", "1@@a@@b");
        assertEquals(2, drawn().getPathPaintHistoryCount());
    }

    @Test
    public void swatchAndEraserChangeThePenAndBackCleansUp() {
        // 0xFF66FF5B is the opaque form of the list's "#66ff5b"; after the tap the room holds and
        // sends it as upper-case "#66FF5B".
        tapSwatch(0xFF66FF5B);
        assertEquals("#66FF5B", PaintRoom.color);
        stroke();
        assertEquals(0xFF66FF5B, lastStroke().getColor());
        assertEquals("#66FF5B", read("paint_room/u1/color"));

        // The eraser draws white at width 100. The coloured stroke at index 0 keeps its paint, so
        // changing the pen does not repaint older paths.
        room.findViewById(R.id.art_eraser).performClick();
        stroke();
        assertEquals(Color.WHITE, lastStroke().getColor());
        assertEquals(100f, lastStroke().getStrokeWidth(), 0f);
        assertEquals(0xFF66FF5B, drawn().getDrawnPathPaint(0).getColor());

        // A second member is seeded so leaving can be shown to remove only u1's join entry and
        // keep u2's.
        seed("paint_room_join/u2", "ok");
        room.onBackPressed();
        AppHost.idle();
        assertTrue(room.isFinishing());
        assertNull(read("paint_room/u1"));
        assertEquals(map("u2", "ok"), read("paint_room_join"));
        assertFalse(GlobalDetails.inpaint);
        // The room no longer follows anyone.
        int strokes = drawn().getPathPaintHistoryCount();
        seed("paint_room/u2", map("color", "#ff0000", "act", "0@@5.0@@5.0"));
        seed("paint_room/u2/act", "1@@50.0@@50.0");
        // An unchanged count means the listener on other members went away when back closed the
        // room.
        assertEquals(strokes, drawn().getPathPaintHistoryCount());
    }

    @Test
    public void closedOtherwiseThanByBackFollowsNoOne() {
        // The first room is left by back. The hub then opens a second one, which is driven to
        // destroy with no back press.
        room.onBackPressed();
        hub.findViewById(R.id.btn_paint_room).performClick();
        ActivityController<PaintRoom> again = Robolectric.buildActivity(PaintRoom.class, shadowOf(hub).getNextStartedActivity()).setup();
        AppHost.idle();
        ShadowLegacyCanvas picture = Shadow.extract(((DrawingView) again.get().findViewById(R.id.d_view)).getCanvas());
        seed("paint_room_join/u2", "ok");
        // u2 joins while the second room is open and the room is then destroyed. Strokes written
        // afterwards must leave its picture empty, so destroy alone also stops following.
        again.pause().stop().destroy();
        seed("paint_room/u2", map("color", "#ff0000", "act", "0@@5.0@@5.0"));
        seed("paint_room/u2/act", "1@@50.0@@50.0");
        assertEquals(0, picture.getPathPaintHistoryCount());
    }

    @Test
    public void theLastColourCanBeTheStartColour() {
        // Each opening picks one of the 15 colours at random; the last must turn up too (at most 400 tries).
        for (int i = 0; i < 400 && !"#ff6219".equals(PaintRoom.color); i++) {
            hub.findViewById(R.id.btn_paint_room).performClick();
            // Only create runs; the next assertion shows a colour has already been picked by then.
            // Back then finishes this room before the next try.
            PaintRoom r = Robolectric.buildActivity(PaintRoom.class, shadowOf(hub).getNextStartedActivity()).create().get();
            assertTrue(Arrays.asList(COLOURS).contains(PaintRoom.color));
            r.onBackPressed();
        }
        // If no opening produced the last entry, the loop ends on another colour and this fails.
        assertEquals("#ff6219", PaintRoom.color);
    }
}
