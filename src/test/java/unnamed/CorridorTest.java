/*
 * Enters the corridor and checks that its clock shows the current hour and that key 0 does not
 * leave it. It checks that the rest bonus grows and is paid when an hour ends the rest. It also
 * checks that the corridor is refused afterwards on the same day.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.Phone.*;

import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Job 8: the corridor's rest bonus, its hour a day, and the way out
public class CorridorTest {
    @Test
    public void restBonusGrowsIsPaidAndAnHourADayIsTheLimit() throws Exception {
        GameCanvas c = start();
        newGame('2');
        toWhereToGo();
        press(SELECT);
        waitFor("the corridor", () -> c.screenId == 3 && c.stage != null && c.stage.type == 12);
        waitFor("the bonus caption", () -> c.focusIndex == 79);

        // The clock's hour hand points at the hour: 12 px from the centre dot along its angle
        int hour = Calendar.getInstance().get(Calendar.HOUR);
        int w = c.screenWidth;
        Image shot = Image.createImage(w, c.screenHeight);
        c.paint(shot.getGraphics());
        int[] rgb = new int[w * c.screenHeight];
        shot.getRGB(rgb, 0, w, 0, 0, w, c.screenHeight);
        // The centre dot is taken as the mean position of every pixel of the dot colour.
        int sumX = 0, sumY = 0, dots = 0;
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] == -8540) {
                sumX += i % w;
                sumY += i / w;
                dots++;
            }
        }
        // Each hour is 30 degrees. Sin gives the x offset and minus cos the y offset, since screen
        // y grows downward. For example, hour 3 gives 90 degrees and an offset of (12, 0).
        double angle = Math.toRadians(hour * 30);
        int x = sumX / dots + (int) Math.round(12 * Math.sin(angle));
        int y = sumY / dots - (int) Math.round(12 * Math.cos(angle));
        assertEquals("hour " + hour, -812544, rgb[y * w + x]);

        // Key 0 opens the stats screen elsewhere, but here the screen must stay 3.
        press('0');
        pause(200);
        assertEquals("no stats in the corridor", 3, c.screenId);

        waitFor("the first bonus", () -> c.restBonus == 2);
        // Moving the last bonus tick 5 s back makes the next step add 2, taking the bonus from 2
        // to 4.
        c.lastBonusTick -= 5000L;
        waitFor("the bonus to grow after 5 s", () -> c.restBonus == 4);
        short money = c.getStat((byte) 3);
        // Moving the rest start an hour back ends the rest and sends the player to the where-to-go
        // menu. The 4 collected are added to the money.
        c.restStart -= 3600000L;
        waitFor("an hour to send the player out", () -> c.screenId == 2 && c.subState == 7);
        assertEquals(money + 4, c.getStat((byte) 3));

        // Today's hour is used up, so selecting the corridor again shows text 61 and no room is
        // built.
        press(SELECT);
        waitFor("the corridor refused", () -> Arrays.asList(c.messages).contains(c.texts.getString(61)));
        assertEquals(2, c.screenId);
        assertNull(c.stage);
    }
}
