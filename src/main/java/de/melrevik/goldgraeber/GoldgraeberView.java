package de.melrevik.goldgraeber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/**
 * The board: COLS columns of ROWS bricks. Row 0 is at the top, bricks fall toward the last row.
 * New columns come in at column 0; the free room is at the far end. The grid is updated at once,
 * the drawing only animates it.
 */
public class GoldgraeberView extends View {

    static final int COLS = 16;
    static final int ROWS = 10;
    // Farbe 2 ist Gold: nur Goldgruppen bringen Geld
    static final int GOLD = 2;
    private static final int[] FARBEN = {Color.rgb(200, 40, 40), Color.rgb(40, 90, 220), Color.rgb(255, 200, 0), Color.rgb(40, 170, 60)};

    /**
     * Paid by doEndOfLevelEarnings for each free column at the far end.
     */
    public int currentForwardReward;

    TStein[][] feld = new TStein[COLS][ROWS];
    private ArrayList<TStein> fadeOuts = new ArrayList<TStein>();
    private ArrayList<ScoreAni> scoreAnis = new ArrayList<ScoreAni>();
    private OnGoldgraeberEvent mGoldgraeberEvent;
    private boolean gameActive;
    private boolean isTutorial;
    private String nextRow;
    private int cellSize, marginX, marginY;
    private Paint paint = new Paint();
    private Random rnd = new Random();

    public GoldgraeberView(Context context) {
        super(context);
    }

    public GoldgraeberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGoldgraeberEvent(OnGoldgraeberEvent ge) {
        mGoldgraeberEvent = ge;
    }

    public void setGameActive(boolean b) {
        gameActive = b;
    }

    public boolean getGameActive() {
        return gameActive;
    }

    /**
     * The next insertNewCol takes its colours from these digits, the first one for row 0.
     */
    public void setNextRowManually(String row) {
        nextRow = row;
    }

    public int getMarginX() {
        return marginX;
    }

    public int getMarginY() {
        return marginY;
    }

    public int col2X(int col) {
        return col * cellSize;
    }

    public int col2Y(int row) {
        return row * cellSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellSize = Math.min(w / COLS, h / ROWS);
        marginX = (w - cellSize * COLS) / 2;
        marginY = (h - cellSize * ROWS) / 2;
        for (int x = 0; x < COLS; x++) {
            for (int y = 0; y < ROWS; y++) {
                if (feld[x][y] != null) {
                    setPos(feld[x][y], x, y, false);
                }
            }
        }
    }

    /**
     * Puts a brick into a cell. Animated, it moves there from where it was drawn before.
     */
    private void setPos(TStein s, int x, int y, boolean animated) {
        if (animated) {
            s.xSource = s.x1;
            s.ySource = s.y1;
            s.storyBoardProgress = 0;
            s.isAnimated = true;
        }
        s.px = x;
        s.py = y;
        s.x1 = marginX + col2X(x);
        s.y1 = marginY + col2Y(y);
        s.x2 = s.x1 + cellSize;
        s.y2 = s.y1 + cellSize;
        s.xDest = s.x1;
        s.yDest = s.y1;
        feld[x][y] = s;
    }

    private void newStein(int x, int y, int farbe) {
        TStein s = new TStein();
        s.farbe = farbe;
        setPos(s, x, y, false);
    }

    private boolean isEmptyCol(int x) {
        for (int y = 0; y < ROWS; y++) {
            if (feld[x][y] != null) {
                return false;
            }
        }
        return true;
    }

    private void moveCol(int from, int to) {
        for (int y = 0; y < ROWS; y++) {
            TStein s = feld[from][y];
            feld[from][y] = null;
            if (s != null) {
                setPos(s, to, y, true);
            }
        }
    }

    /**
     * Empties the board and fills the columns 0..cols-1. The tutorial gets the fixed board
     * layout, else the colours are random.
     */
    public void initBricks(int cols, boolean tutorial, int layout) {
        isTutorial = tutorial;
        feld = new TStein[COLS][ROWS];
        fadeOuts.clear();
        scoreAnis.clear();
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < ROWS; y++) {
                newStein(x, y, tutorial ? tutorialFarbe(layout, x, y) : rnd.nextInt(FARBEN.length));
            }
        }
        invalidate();
    }

    /**
     * The tutorial boards: a chequer of the first two colours, in which each step's group
     * (PlayActivity.showNextTutorialFragment) lies alone. Board 1: steps 1 (7,3..4) and 2
     * (2..3,3..4). Board 2: step 3 is the green pair (2..3,5); the gold above and below it falls
     * together into the group of six of step 4.
     */
    private int tutorialFarbe(int layout, int x, int y) {
        if (layout == 1 && x == 7 && (y == 3 || y == 4)) {
            return GOLD;
        }
        if (layout == 2 && (x == 2 || x == 3) && y == 5) {
            return 3;
        }
        if ((x == 2 || x == 3) && (y == 3 || y == 4 || (layout == 2 && y == 6))) {
            return GOLD;
        }
        return (x + y) % 2;
    }

    /**
     * The brick and all bricks of its colour joined to it by sides.
     */
    private ArrayList<TStein> findGroup(TStein start) {
        for (int x = 0; x < COLS; x++) {
            for (int y = 0; y < ROWS; y++) {
                if (feld[x][y] != null) {
                    feld[x][y].bearb = false;
                }
            }
        }
        ArrayList<TStein> gruppe = new ArrayList<TStein>();
        start.bearb = true;
        gruppe.add(start);
        for (int i = 0; i < gruppe.size(); i++) {
            TStein s = gruppe.get(i);
            xy[] nachbarn = {new xy(s.px - 1, s.py), new xy(s.px + 1, s.py), new xy(s.px, s.py - 1), new xy(s.px, s.py + 1)};
            for (xy n : nachbarn) {
                if (n.x >= 0 && n.x < COLS && n.y >= 0 && n.y < ROWS) {
                    TStein ns = feld[n.x][n.y];
                    if (ns != null && !ns.bearb && ns.farbe == start.farbe) {
                        ns.bearb = true;
                        gruppe.add(ns);
                    }
                }
            }
        }
        return gruppe;
    }

    /**
     * Takes the bricks off the board; the bricks above them fall, empty columns are closed up
     * toward column 0.
     */
    private void removeBricks(ArrayList<TStein> gruppe) {
        for (TStein s : gruppe) {
            feld[s.px][s.py] = null;
            s.fadeOutColor = FARBEN[s.farbe];
            s.fadeOutPosition = 0;
            fadeOuts.add(s);
        }
        for (int x = 0; x < COLS; x++) {
            int ziel = ROWS - 1;
            for (int y = ROWS - 1; y >= 0; y--) {
                TStein s = feld[x][y];
                if (s != null) {
                    feld[x][y] = null;
                    setPos(s, x, ziel, ziel != y);
                    ziel--;
                }
            }
        }
        int ziel = 0;
        for (int x = 0; x < COLS; x++) {
            if (!isEmptyCol(x)) {
                if (x != ziel) {
                    moveCol(x, ziel);
                }
                ziel++;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN || !gameActive || cellSize == 0) {
            return true;
        }
        int x = (int) Math.floor((event.getX() - marginX) / cellSize);
        int y = (int) Math.floor((event.getY() - marginY) / cellSize);
        if (x < 0 || x >= COLS || y < 0 || y >= ROWS || feld[x][y] == null) {
            return true;
        }
        TStein hotStein = feld[x][y];
        ArrayList<TStein> gruppe = findGroup(hotStein);
        Choice c = mGoldgraeberEvent.onCanClick(hotStein, gruppe.size(), hotStein.farbe == GOLD, x, y);
        // Der Blitz nimmt nur den angetippten Stein
        if (c.singleBrickClick) {
            gruppe.clear();
            gruppe.add(hotStein);
        } else if (!c.normalClick) {
            return true;
        }
        removeBricks(gruppe);
        invalidate();
        mGoldgraeberEvent.onClicked();
        return true;
    }

    /**
     * True while the last column is empty.
     */
    public boolean canMoveForward() {
        return isEmptyCol(COLS - 1);
    }

    /**
     * Every column moves one place toward the last column; column 0 is left empty.
     */
    public void moveForward() {
        for (int x = COLS - 1; x > 0; x--) {
            moveCol(x - 1, x);
        }
        invalidate();
    }

    /**
     * Fills column 0 from the digits of setNextRowManually (used once), else at random.
     */
    public void insertNewCol() {
        for (int y = 0; y < ROWS; y++) {
            newStein(0, y, nextRow != null ? nextRow.charAt(y) - '0' : rnd.nextInt(FARBEN.length));
        }
        nextRow = null;
        invalidate();
    }

    /**
     * Where there is room, puts a random column at a random place in the board and pushes the
     * columns behind it one place on. The tutorial's board stays as laid out.
     */
    public boolean insertRandomCol() {
        if (isTutorial || !canMoveForward()) {
            return false;
        }
        int belegt = 0;
        while (!isEmptyCol(belegt)) {
            belegt++;
        }
        int p = rnd.nextInt(belegt + 1);
        for (int x = COLS - 1; x > p; x--) {
            moveCol(x - 1, x);
        }
        for (int y = 0; y < ROWS; y++) {
            newStein(p, y, rnd.nextInt(FARBEN.length));
        }
        invalidate();
        return true;
    }

    public void startScoreAni(TStein st, int score) {
        ScoreAni sa = new ScoreAni(st, score);
        sa.startSize = cellSize;
        sa.endSize = cellSize * 2;
        scoreAnis.add(sa);
        invalidate();
    }

    /**
     * Pays currentForwardReward for each free column at the far end, then reports that the
     * awards are ready.
     */
    public void doEndOfLevelEarnings() {
        for (int x = COLS - 1; x >= 0 && isEmptyCol(x); x--) {
            mGoldgraeberEvent.onEndOfLevelMoneyEarned(currentForwardReward);
            ScoreAni sa = new ScoreAni(marginX + col2X(x), marginY + col2Y(ROWS / 2), currentForwardReward);
            sa.startSize = cellSize / 2;
            sa.endSize = cellSize;
            scoreAnis.add(sa);
        }
        mGoldgraeberEvent.onEndOfLevelAwardsReady();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean weiter = false;
        for (int x = 0; x < COLS; x++) {
            for (int y = 0; y < ROWS; y++) {
                TStein s = feld[x][y];
                if (s == null) {
                    continue;
                }
                int dx = s.x1;
                int dy = s.y1;
                if (s.isAnimated) {
                    s.storyBoardProgress += 0.2;
                    s.isAnimated = s.storyBoardProgress < 1;
                    dx = (int) (s.xSource + (s.xDest - s.xSource) * Math.min(1, s.storyBoardProgress));
                    dy = (int) (s.ySource + (s.yDest - s.ySource) * Math.min(1, s.storyBoardProgress));
                    weiter = true;
                }
                paint.setColor(FARBEN[s.farbe]);
                canvas.drawRect(dx + 1, dy + 1, dx + cellSize - 1, dy + cellSize - 1, paint);
            }
        }
        // entfernte Steine ausblenden
        for (int i = fadeOuts.size() - 1; i >= 0; i--) {
            TStein s = fadeOuts.get(i);
            s.fadeOutPosition += 0.1;
            if (s.fadeOutPosition >= 1) {
                fadeOuts.remove(i);
                continue;
            }
            paint.setColor(s.fadeOutColor);
            paint.setAlpha((int) (255 * (1 - s.fadeOutPosition)));
            canvas.drawRect(s.x1 + 1, s.y1 + 1, s.x2 - 1, s.y2 - 1, paint);
            weiter = true;
        }
        // aufsteigende Punkte
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = scoreAnis.size() - 1; i >= 0; i--) {
            ScoreAni sa = scoreAnis.get(i);
            sa.pos += 0.04f;
            if (sa.pos >= 1) {
                scoreAnis.remove(i);
                continue;
            }
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (255 * (1 - sa.pos)));
            paint.setTextSize(sa.startSize + (sa.endSize - sa.startSize) * sa.pos);
            canvas.drawText(String.valueOf(sa.score), sa.posx + cellSize / 2, sa.posy - sa.pos * cellSize * 3, paint);
            weiter = true;
        }
        if (weiter) {
            postInvalidateDelayed(30);
        }
    }
}
