/*
 * Renders an Android live wallpaper, or a plain app screen, in which each transaction and block
 * from the chosen source rises as a labelled bubble. create loads textures, fonts and sound and
 * reads the preferences before building the source, because initCurrency picks the source from
 * prefCurrency. Source callbacks push bubbles onto bubblesStack, and render moves at most one per
 * frame into bubbles, animates each with Bubble.calc, draws it with its label and drops it once it
 * has risen past the top. pause and resume stop and restart the source.
 */
package dk.lanlato.bitcoin.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class CryptoLiveWallpaper extends ApplicationAdapter implements AndroidWallpaperListener, SharedPreferences.OnSharedPreferenceChangeListener {
    SpriteBatch batch;
    Interpolation interpolationSine = Interpolation.sine;
    Interpolation interpolationExp = new Interpolation.ExpOut(2, 30);
    MediaPlayer mp;
    /**
     * Bubbles on screen, used only by render; their count also sets how fast transaction bubbles
     * rise.
     */
    List<Bubble> bubbles = new ArrayList<Bubble>();
    /**
     * Hand-off from source callbacks to render. Stack is a synchronized Vector, and render pops
     * the newest bubble first.
     */
    Stack<Bubble> bubblesStack = new Stack<Bubble>();
    GlyphLayout glyphLayout = new GlyphLayout();
    /**
     * Value in base units that maps to the largest bubble. It is raised before a larger
     * transaction's bubble is built, so the ratio a Bubble scales from never exceeds 1.
     */
    float maxAmountSeen = 1000000000;

    BlockChainSocket blockChainSocket;

    final Context context;
    final boolean isLiveWallpaper;
    BitmapFont bitmapFont;
    BitmapFont bitmapFontLarge;
    private float statsMaxAmount;
    private float statsTotalAmount;
    private long statsBlocksSeen;
    private int statsTransactions;
    private float statsTransactionsPerSecond;
    private long statsStartTime;
    private float prefMinimumTransaction;
    private int prefCurrency;
    private boolean prefStats;

    TextureRegion texRegBubble1;
    TextureRegion texRegBubble2;

    public CryptoLiveWallpaper(Context context, boolean isLiveWallpaper) {
        this.context = context;
        this.isLiveWallpaper = isLiveWallpaper;
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    private void initSound() {
        mp = MediaPlayer.create(context, R.raw.blop);
    }

    private void initTextures() {
        texRegBubble1 = new TextureRegion(new Texture("bubble1.png"));
        texRegBubble2 = new TextureRegion(new Texture("bubble2.png"));
    }

    private void initBitmapFont() {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("osd_mono.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Sizes scale with screen density: density 2 gives 20 px for labels and 30 px for
        // statistics. The generator is disposed only after both fonts exist.
        parameter.size = (int) (10 * Gdx.graphics.getDensity());
        parameter.color = new Color(1, 1, 1, 1);
        bitmapFont = generator.generateFont(parameter);
        parameter.size = (int) (15 * Gdx.graphics.getDensity());
        bitmapFontLarge = generator.generateFont(parameter);
        generator.dispose();
    }

    private void initPreferences() {
        // Preferences are stored as strings and parsed. The defaults give no minimum, currency 1
        // (BlockChainInfo) and no statistics.
        prefMinimumTransaction = Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(context).getString("min_transaction_value", "0.00"));
        prefCurrency = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("cryptocurrency", "1"));
        prefStats = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("stats", false);
    }

    private void initCurrency() {
        statsMaxAmount = 0.0f;
        statsTotalAmount = 0.0f;
        statsBlocksSeen = 0;
        statsTransactions = 0;
        statsStartTime = System.currentTimeMillis();
        statsTransactionsPerSecond = 0.0f;

        // 100 coins at 1e8 base units per coin; smaller transactions are scaled relative to it.
        maxAmountSeen = 100f * 1000 * 1000 * 1000;
        BlockChainListener blockChainListener = new BlockChainListener() {
            @Override
            public void transaction(float value) {
                // Only values strictly above the minimum are shown. With the default 0.00 a
                // zero-value output is skipped, and a minimum of 0.5 drops 50000000 but keeps
                // 50000001. Blocks are never filtered.
                if (value / 1e8f > prefMinimumTransaction) {
                    if (value > maxAmountSeen) {
                        maxAmountSeen = value;
                    }
                    if (value > statsMaxAmount) {
                        statsMaxAmount = value;
                    }
                    statsTotalAmount += value;
                    statsTransactions += 1;
                    // Average since the source was built: 30 transactions after 10 s gives 3.00.
                    statsTransactionsPerSecond = statsTransactions / ((System.currentTimeMillis() - statsStartTime) / 1000f);

                    bubblesStack.push(new Bubble(value));
                    if (!isLiveWallpaper) {
                        mp.start();
                    }
                }
            }

            @Override
            public void block(int height, int size) {
                statsBlocksSeen += 1;

                bubblesStack.push(new Bubble(height, size));
                if (!isLiveWallpaper) {
                    mp.start();
                }
            }
        };

        // prefCurrency values 1 to 7 each select a source, and any other value leaves
        // blockChainSocket as it was.
        switch (prefCurrency) {
            case 1:
                blockChainSocket = new BlockChainInfo(blockChainListener);
                break;
            case 2:
                blockChainSocket = new BlockCypherLTC(blockChainListener);
                break;
            case 3:
                blockChainSocket = new BlockCypherDoge(blockChainListener);
                break;
            case 4:
                blockChainSocket = new BlockDozer(blockChainListener);
                break;
            case 5:
                blockChainSocket = new MercerWeissZCash(blockChainListener);
                break;
            case 6:
                blockChainSocket = new SiampmDash(blockChainListener);
                break;
            case 7:
                blockChainSocket = new EtherListen(blockChainListener);
                break;
        }
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        if (!isLiveWallpaper) {
            Gdx.input.setInputProcessor(new LaunchSettingsInputHandler());
        }
        initTextures();
        initBitmapFont();
        initSound();
        initPreferences();
        initCurrency();
        blockChainSocket.initialize();
    }

    @Override
    public void render() {
        // Taking at most one pending bubble per frame spreads a burst of events over successive
        // frames.
        if (!bubblesStack.empty()) {
            bubbles.add(bubblesStack.pop());
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        BitmapFontCache bitmapFontCache = bitmapFontLarge.getCache();

        // Statistics are drawn centred behind the bubbles, with amounts converted from base units
        // to coins by dividing by 1e8.
        if (prefStats) {
            bitmapFontCache.clear();
            try {
                glyphLayout.setText(bitmapFontLarge, String.format("Largest\n%.2f\nVolume\n%.2f\nBlocks\n%d\nTx/s\n%.2f",
                        statsMaxAmount / 1e8f, statsTotalAmount / 1e8f, statsBlocksSeen, statsTransactionsPerSecond));
            } catch (Exception e) {
                // fall back to an empty layout
                glyphLayout = new GlyphLayout();
            }
            bitmapFontCache.addText(glyphLayout, Gdx.graphics.getWidth() / 2 - glyphLayout.width / 2f, Gdx.graphics.getHeight() / 2 + glyphLayout.height / 2f);
            bitmapFontCache.setAlphas(1);
            bitmapFontCache.draw(batch);
        }

        Color color = batch.getColor();
        Iterator<Bubble> bubbleIterator = bubbles.iterator();
        while (bubbleIterator.hasNext()) {
            Bubble bubble = bubbleIterator.next();
            bubble.calc();
            float bubbleWidth = bubble.textureRegion.getRegionWidth() * bubble.scale;
            float bubbleHeight = bubble.textureRegion.getRegionHeight() * bubble.scale;
            // A bubble is dropped once its centre is more than one bubble height above the top
            // edge, or once its position is NaN. It is still drawn in this frame.
            if ((bubble.y - bubbleHeight > Gdx.graphics.getHeight()) || Float.isNaN(bubble.y)) {
                bubbleIterator.remove();
            }
            // The origin is the bubble's centre, so rotation turns it in place. Scale is already
            // folded into the width and height, so the scale arguments stay at 1.
            batch.draw(bubble.textureRegion, bubble.x - bubbleWidth / 2f, bubble.y - bubbleHeight / 2f, bubbleWidth / 2f, bubbleHeight / 2f, bubbleWidth, bubbleHeight, 1, 1, bubble.rotation, false);

            batch.setColor(color.r, color.g, color.b, 1);
            // The small font's cache is cleared and refilled for each bubble, so it holds one
            // label at a time, drawn centred on that bubble.
            bitmapFontCache = bitmapFont.getCache();
            bitmapFontCache.clear();
            try {
                glyphLayout.setText(bitmapFont, bubble.valueString);
            } catch (Exception e) {
                // fall back to an empty layout
                glyphLayout = new GlyphLayout();
            }
            bitmapFontCache.addText(glyphLayout, bubble.x - glyphLayout.width / 2f, bubble.y + glyphLayout.height / 2f);
            bitmapFontCache.setAlphas(1);
            bitmapFontCache.draw(batch);
        }
        batch.end();
    }

    @Override
    public void pause() {
        super.pause();
        // Closing the source on pause and reconnecting on resume keeps the socket shut while the
        // wallpaper is hidden.
        blockChainSocket.stop();
    }

    @Override
    public void resume() {
        super.resume();
        blockChainSocket.initialize();
    }

    @Override
    public void dispose() {
        batch.dispose();
        bitmapFont.dispose();
        bitmapFontLarge.dispose();
        texRegBubble1.getTexture().dispose();
        texRegBubble2.getTexture().dispose();
        blockChainSocket.stop();
        mp.release();
    }

    /**
     * Preview mode, home-screen scrolling and icon drops leave the scene unchanged.
     */
    @Override
    public void previewStateChange(boolean isPreview) {
    }

    @Override
    public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void iconDropped(int x, int y) {
    }

    /**
     * One rising bubble. Transaction bubbles grow with value and drift sideways while spinning;
     * block bubbles rise straight at a fixed speed.
     */
    private class Bubble {
        float x;
        float y;
        float rotation;
        float interpolationLife;
        float interpolationElapsed;
        TextureRegion textureRegion;
        String valueString;
        float scale;
        boolean flip;
        boolean longBubble;

        public Bubble(float value) {
            this();
            textureRegion = texRegBubble1;
            longBubble = false;
            valueString = String.format(Locale.US, "%.2f", value / 1e8f);
            // Size follows an exponential ease-out of value / maxAmountSeen, clamped to 0.5–3. The
            // largest value seen gives scale 3 and a 15 s drift ramp, while very small values get
            // 0.5 and a 2.5 s ramp.
            scale = Math.min(Math.max(3 * interpolationExp.apply(value / maxAmountSeen), 0.5f), 3f);
            interpolationLife = scale * 5;
        }

        public Bubble(int height, int size) {
            this();
            textureRegion = texRegBubble2;
            longBubble = true;
            // The label shows height and size in units of 1000000 bytes: height 500000 and size
            // 1250000 give #500000 and 1.25MB.
            valueString = String.format(Locale.US, "#%d\n%.2fMB", height, size / 1000f / 1000f);
            scale = 1.5f;
            interpolationLife = 0;
        }

        public Bubble() {
            flip = MathUtils.randomBoolean();
            // Starts at the bottom edge, since y grows upwards, at a random x across the screen
            // width.
            x = MathUtils.random(Gdx.graphics.getWidth());
            y = 0;
        }

        public void calc() {
            if (!longBubble) {
                interpolationElapsed += Gdx.graphics.getDeltaTime();
                if (interpolationElapsed > interpolationLife) {
                    interpolationElapsed = interpolationLife;
                }
            }
            if (!longBubble) {
                if (flip) {
                    // Drift per frame rises from 0 to 1 pixel along a sine curve, for example 0.5
                    // pixel halfway through the ramp. It stays at 1 once the elapsed time is
                    // clamped to the life.
                    x += interpolationSine.apply(interpolationElapsed / interpolationLife);
                    // Spin is 3 degrees per second per unit of density, with flip setting the
                    // direction.
                    rotation += 3 * Gdx.graphics.getDensity() * Gdx.graphics.getDeltaTime();
                } else {
                    x -= interpolationSine.apply(interpolationElapsed / interpolationLife);
                    rotation -= 3 * Gdx.graphics.getDensity() * Gdx.graphics.getDeltaTime();
                }
            }
            if (longBubble) {
                y += 10 * Gdx.graphics.getDensity() * Gdx.graphics.getDeltaTime();
            } else {
                // Rise speed grows with the number of bubbles on screen: 10 bubbles on a 2000 px
                // screen at density 2 rise 30 px per second. Block bubbles rise at 10 px per
                // second per unit of density.
                y += bubbles.size() * 1f / Gdx.graphics.getHeight() * 3000 * Gdx.graphics.getDensity() * Gdx.graphics.getDeltaTime();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reloads the settings, then resets the statistics and replaces blockChainSocket for the
        // selected currency.
        initPreferences();
        initCurrency();
    }

    private class LaunchSettingsInputHandler extends InputAdapter {
        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that need not
            // be an activity.
            Intent i = new Intent(context.getApplicationContext(), PreferencesActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return true;
        }
    }
}
