/*
 * A main-thread handler that receives a playback position in milliseconds as message.what and
 * shows it as minutes:seconds. It also moves the seek bar forward one percent of the duration per
 * message.
 */
package app.greeting;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler
{
     @Override
     public void handleMessage(Message message) {
         String seconds;
         // Seconds under ten get a leading zero, so 65000 ms shows as 1:05.
         if((message.what / 1000) % 60 >= 10) {
             seconds = Integer.toString((message.what / 1000) % 60);
         } else {
             seconds = "0" + Integer.toString((message.what / 1000) % 60);
         }
         GreetingsAdapter.currentTime.setText((message.what / 60000) + ":" + seconds);
         GreetingsAdapter.progressPercent++;
         // progressPercent counts percent steps. Step 25 of an 8000 ms clip sets progress to 2000.
         GreetingsAdapter.seekBar.setProgress((GreetingsAdapter.progressPercent * GreetingsAdapter.duration) / 100);
     }
 }
