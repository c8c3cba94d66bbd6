/*
 * Drives the app's periodic tick on one background thread that, about every 30 ms, advances the
 * game while it runs, refreshes the menu when no game runs or it is paused with no overlays, posts
 * onTimer to each overlay on the UI thread, and asks the game view to render. A new instance
 * interrupts the ticker App currently reports. Each pass ends the loop once App reports a ticker
 * with another id, so the loop runs only while it is that ticker or App reports none.
 */
package app;

import android.util.Log;

import java.util.concurrent.TimeUnit;

class GameTimerThread extends Thread {
    final String threadName = "gameControl/MyTimerThread";

    public GameTimerThread() {
        super();
        this.setName(threadName);
        this.setPriority(Thread.MAX_PRIORITY);
        if (App.getTicker() != null) App.getTicker().interrupt();
    }

    @Override
    public void run() {
        Log.d("MyTimer", "started");

        while (!this.isInterrupted()) {
            // Setting the interrupt flag does not end this pass; the pass finishes, then the sleep
            // below throws at once and the loop exits.
            if (App.getTicker() != null)
                if (App.getTicker().getId() != this.getId()) interrupt();

            long startTime = System.currentTimeMillis();
            if (App.getGame()!=null) {
                if (!App.getGame().isPaused()) {
                    try {
                        App.getActivity().updateGame();
                    } catch (Exception | Error e) {
                        App.getErrorReporter().reportException(e, threadName);
                    }
                }
            }

            // && binds tighter than ||, so the menu updates when there is no game, or when the
            // game is paused and no overlay is open; a paused game under an overlay updates
            // neither.
            if (App.getGame()==null || App.getGame().isPaused() && App.getOverlays().isEmpty()) {
                try {
                    App.getActivity().updateMenu();
                } catch (Exception  | Error e) {
                    App.getErrorReporter().reportException(e, threadName);
                }

            }

            if (!App.getOverlays().isEmpty()) {
                App.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The size is read on each pass, so the loop follows the list if an
                            // overlay call changes it.
                            for (int i = 0; i < App.getOverlays().size(); i++) {
                                App.getOverlays().get(i).onTimer();
                            }
                        } catch (Exception | Error e) {
                            App.getErrorReporter().reportException(e, threadName);
                        }
                    }
                });
            }

            App.getGameView().requestRender();

            // Sleeps what is left of a 30 ms budget, held between 10 and 30: an 8 ms pass sleeps
            // 22, a 25 ms pass sleeps 10, and a negative elapsed time from a clock step back is
            // capped at 30.
            int sleepTime = 30 - (int) (System.currentTimeMillis() - startTime);
            if (sleepTime < 10) //максимум 100 кадров в секунду
                sleepTime = 10;
            if (sleepTime > 30)
                sleepTime = 30;

            try {
                TimeUnit.MILLISECONDS.sleep(sleepTime);
            } catch (InterruptedException e) {
                // sleep clears the interrupt flag when it throws, so it is set again here; without
                // this the while check would keep the loop running.
                this.interrupt();
                e.printStackTrace();
            }
        }
        super.run();
        Log.d("MyTimer", "end");
    }

}
