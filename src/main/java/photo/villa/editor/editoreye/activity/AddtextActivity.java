/*
 * Lets the user enter a line of text and choose a font, a solid color, a gradient or a tiled
 * bitmap pattern for it on a live preview, then hands the choices back to the calling activity.
 * onCreate looks up the views and fills three horizontal pickers from BitmapHolder.styles,
 * ColorGradients.getColorPalette() and BitmapHolder.patterns. One onClick handles the toolbar, the
 * palette toggles and fourteen gradient buttons, while each generated picker item has its own
 * listener. The listeners share typefacePos, textColor, shaderPos, patternPos and the two fill
 * flags. Confirm copies these into the result Intent as indexes, so the caller must look them up
 * in the same style, gradient and pattern lists.
 */
package photo.villa.editor.editoreye.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import photo.villa.editor.editoreye.R;
import photo.villa.editor.editoreye.ShapeUtils.PatternItem;
import photo.villa.editor.editoreye.utils.BitmapHolder;
import photo.villa.editor.editoreye.utils.ColorGradients;

public class AddtextActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backButton, confirmButton;
    LinearLayout colorPaletteLayout, multiColorPaletteLayout;
    /**
     * Each scroll view gets one generated LinearLayout of picker items in onCreate. The toolbar
     * buttons then show or hide these views.
     */
    HorizontalScrollView styleScrollView, colorScrollView, patternScrollView;

    EditText textInput;
    TextView previewText;
    /**
     * Index 0..13 of the last gradient picked. It keeps its value after a color or pattern clears
     * gradientEnabled, so the caller should read it only when TEXT_SHADER_ENABLED is true.
     */
    int shaderPos = 0;
    ImageView addTextButton, setStyleButton, setColorButton, setPatternButton, rainbowColorButton, yellowOrangeColorButton,
            redBlueColorButton, orangePinkColorButton, tealGreyColorButton, cyanBlueColorButton, yellowGreenColorButton, ltBlueGreenColorButton,
            dpOrangeBlueGreyColorButton, dpOrangePurpleColorButton, tealPinkColorButton, purpleOrangeColorButton, tealLightBlueColorButton,
            cyanLightGreenColorButton, multiColorSelectButton, backColorPaletteButton, backMultiColorPaletteButton;

    /**
     * typefacePos starts at 0, which matches the font onCreate puts on the preview, and patternPos
     * also starts at 0. textColor starts at the int default 0, the fully transparent color value,
     * and is returned that way until a palette color is tapped.
     */
    int typefacePos, patternPos, textColor;
    /**
     * The last text accepted from the dialog. The pattern listener resets the preview to this
     * value, so before any text is entered a pattern pick shows "hello".
     */
    String defaultText = "hello";
    /**
     * At most one of these is true after any pick. A solid color clears both, a pattern clears
     * gradientEnabled, and a gradient clears patternEnabled.
     */
    boolean gradientEnabled = false, patternEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is inflated into a
        // window that already has it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addtext);
        // Must run first: the picker builders add their layouts to the scroll views and read the
        // preview that bindViews looks up.
        bindViews();

        buildStylePicker();
        buildColorPicker();
        // Must come before buildPatternPicker, which loops over the list this fills. The list is
        // static, so a later creation of the activity finds it non-empty and skips the adds.
        loadPatterns();
        buildPatternPicker();

        // Uses style index 0 so that the preview matches typefacePos's default when the user
        // confirms without picking a style.
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + BitmapHolder.styles[0]));
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller receives RESULT_CANCELED.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                Intent ic = new Intent();
                // Reads the preview rather than defaultText, so the result is whatever text is on
                // screen.
                ic.putExtra("TEXT", previewText.getText().toString());
                ic.putExtra("TEXT_COLOR", textColor);
                ic.putExtra("TEXT_TYPEFACE_POS", typefacePos);
                ic.putExtra("TEXT_PATTERN_POS", patternPos);
                ic.putExtra("TEXT_PATTERN_ENABLED", patternEnabled);
                ic.putExtra("TEXT_SHADER_POS", shaderPos);
                ic.putExtra("TEXT_SHADER_ENABLED", gradientEnabled);
                setResult(RESULT_OK, ic);
                finish();
                break;
            case R.id.btn_addnewtext:
                showTextDialog();
                break;
            case R.id.btn_setstyletext:
                // Opening the style strip hides the pattern strip and both palettes, and a second
                // tap closes all four views.
                if (styleScrollView.getVisibility() == View.GONE) {
                    patternScrollView.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.VISIBLE);
                } else {
                    styleScrollView.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    patternScrollView.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_setcolortext:
                // Unlike the style and pattern branches, neither branch here changes
                // multiColorPaletteLayout, so it keeps whatever visibility it had.
                if (colorPaletteLayout.getVisibility() == View.GONE) {
                    colorPaletteLayout.setVisibility(View.VISIBLE);
                    patternScrollView.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.GONE);
                } else {
                    colorPaletteLayout.setVisibility(View.GONE);
                    patternScrollView.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_setpatterntext:
                if (patternScrollView.getVisibility() == View.GONE) {
                    patternScrollView.setVisibility(View.VISIBLE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.GONE);
                } else {
                    patternScrollView.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.GONE);
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    styleScrollView.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_rainbowcolorADDTEXT:
                // The flag must be set before the call, because applyGradient does nothing while
                // gradientEnabled is false. shaderPos records the same index for the result
                // extras; the thirteen cases below follow the same pattern with indexes 1 to 13.
                gradientEnabled = true;
                shaderPos = 0;
                applyGradient(0);
                break;
            case R.id.btn_yelloworangecolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 1;
                applyGradient(1);
                break;
            case R.id.btn_redbluecolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 2;
                applyGradient(2);
                break;
            case R.id.btn_orangepinkcolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 3;
                applyGradient(3);
                break;
            case R.id.btn_tealgreycolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 4;
                applyGradient(4);
                break;
            case R.id.btn_cyanbluecolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 5;
                applyGradient(5);
                break;
            case R.id.btn_yellowgreencolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 6;
                applyGradient(6);
                break;
            case R.id.btn_ltbluegreencolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 7;
                applyGradient(7);
                break;
            case R.id.btn_dporangebluegreycolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 8;
                applyGradient(8);
                break;
            case R.id.btn_dporangepurplecolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 9;
                applyGradient(9);
                break;
            case R.id.btn_tealpinkcolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 10;
                applyGradient(10);
                break;
            case R.id.btn_purpleorangecolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 11;
                applyGradient(11);
                break;
            case R.id.btn_teallightbluecolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 12;
                applyGradient(12);
                break;
            case R.id.btn_cyanlightgreencolorADDTEXT:
                gradientEnabled = true;
                shaderPos = 13;
                applyGradient(13);
                break;
            case R.id.btn_multicolorcolorselectADDTEXT:
                // Swaps to the multi-color palette only while the single-color palette is showing,
                // so a tap is ignored when that palette is hidden.
                if (colorPaletteLayout.getVisibility() == View.VISIBLE) {
                    colorPaletteLayout.setVisibility(View.GONE);
                    multiColorPaletteLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_backcolorplatterADDTEXT:
                // Hides only the single-color palette and leaves the other strips unchanged.
                colorPaletteLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_backmulticolorplatterADDTEXT:
                // Reverses the swap done by the multi-color select button.
                if (multiColorPaletteLayout.getVisibility() == View.VISIBLE) {
                    multiColorPaletteLayout.setVisibility(View.GONE);
                    colorPaletteLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every lookup is used directly, so each id must exist in activity_addtext, or the first
     * setOnClickListener on a missing view throws NullPointerException.
     */
    private void bindViews() {
        backButton = findViewById(R.id.btn_back);
        confirmButton = findViewById(R.id.btn_confirm);
        colorPaletteLayout = findViewById(R.id.layout_colorplatteADDTEXT);
        multiColorPaletteLayout = findViewById(R.id.layout_multicolorplatteADDTEXT);
        backColorPaletteButton = findViewById(R.id.btn_backcolorplatterADDTEXT);
        backMultiColorPaletteButton = findViewById(R.id.btn_backmulticolorplatterADDTEXT);
        multiColorSelectButton = findViewById(R.id.btn_multicolorcolorselectADDTEXT);
        rainbowColorButton = findViewById(R.id.btn_rainbowcolorADDTEXT);
        yellowOrangeColorButton = findViewById(R.id.btn_yelloworangecolorADDTEXT);
        redBlueColorButton = findViewById(R.id.btn_redbluecolorADDTEXT);
        orangePinkColorButton = findViewById(R.id.btn_orangepinkcolorADDTEXT);
        tealGreyColorButton = findViewById(R.id.btn_tealgreycolorADDTEXT);
        cyanBlueColorButton = findViewById(R.id.btn_cyanbluecolorADDTEXT);
        yellowGreenColorButton = findViewById(R.id.btn_yellowgreencolorADDTEXT);
        ltBlueGreenColorButton = findViewById(R.id.btn_ltbluegreencolorADDTEXT);
        dpOrangeBlueGreyColorButton = findViewById(R.id.btn_dporangebluegreycolorADDTEXT);
        dpOrangePurpleColorButton = findViewById(R.id.btn_dporangepurplecolorADDTEXT);
        tealPinkColorButton = findViewById(R.id.btn_tealpinkcolorADDTEXT);
        purpleOrangeColorButton = findViewById(R.id.btn_purpleorangecolorADDTEXT);
        tealLightBlueColorButton = findViewById(R.id.btn_teallightbluecolorADDTEXT);
        cyanLightGreenColorButton = findViewById(R.id.btn_cyanlightgreencolorADDTEXT);
        rainbowColorButton.setOnClickListener(this);
        yellowOrangeColorButton.setOnClickListener(this);
        redBlueColorButton.setOnClickListener(this);
        orangePinkColorButton.setOnClickListener(this);
        tealGreyColorButton.setOnClickListener(this);
        cyanBlueColorButton.setOnClickListener(this);
        yellowGreenColorButton.setOnClickListener(this);
        ltBlueGreenColorButton.setOnClickListener(this);
        dpOrangeBlueGreyColorButton.setOnClickListener(this);
        dpOrangePurpleColorButton.setOnClickListener(this);
        tealPinkColorButton.setOnClickListener(this);
        purpleOrangeColorButton.setOnClickListener(this);
        tealLightBlueColorButton.setOnClickListener(this);
        cyanLightGreenColorButton.setOnClickListener(this);
        addTextButton = findViewById(R.id.btn_addnewtext);
        setStyleButton = findViewById(R.id.btn_setstyletext);
        setColorButton = findViewById(R.id.btn_setcolortext);
        setPatternButton = findViewById(R.id.btn_setpatterntext);
        previewText = findViewById(R.id.txt_previewtext);
        patternScrollView = findViewById(R.id.hscrollview_pattern);
        colorScrollView = findViewById(R.id.hscrollview_color);
        styleScrollView = findViewById(R.id.hscrollview_style);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        setStyleButton.setOnClickListener(this);
        setColorButton.setOnClickListener(this);
        setPatternButton.setOnClickListener(this);
        backColorPaletteButton.setOnClickListener(this);
        backMultiColorPaletteButton.setOnClickListener(this);
        multiColorSelectButton.setOnClickListener(this);
    }

    /**
     * Adds one "Style" label per font file name in BitmapHolder.styles, each drawn in that font
     * from assets/style. The strip is attached to styleScrollView only after the loop, so a font
     * that fails to load leaves the whole strip empty, and the catch just prints the error.
     */
    private void buildStylePicker() {
        try {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER);
            for (int i = 0; i < BitmapHolder.styles.length; i++) {
                final TextView item = new TextView(this);
                layout.addView(item);
                // A final copy of i, because the anonymous listener can capture only effectively
                // final locals.
                final int stylePosition = i;
                item.setText("Style");
                item.setTextColor(Color.BLACK);
                item.setTextSize(24);
                Typeface type = Typeface.createFromAsset(getAssets(), "style/" + BitmapHolder.styles[i]);
                item.setTypeface(type);
                item.setPadding(20, 8, 20, 8);
                // Runs on every pass, but it sets the same background on the shared row each time.
                layout.setBackgroundColor(Color.parseColor("#f2c6c6"));
                item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        typefacePos = stylePosition;
                        // Loads the typeface from assets again on each tap. Only the index is kept
                        // for the result.
                        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + BitmapHolder.styles[typefacePos]));
                    }
                });
            }
            styleScrollView.addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one tinted swatch per palette entry and stores the color int in the swatch's tag.
     * Nothing is added when the palette is empty, and the palette is fetched again for each use
     * inside the loop.
     */
    private void buildColorPicker() {
        try {
            if (!ColorGradients.getColorPalette().isEmpty()) {
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < ColorGradients.getColorPalette().size(); i++) {
                    final ImageView item = new ImageView(this);
                    // These ids are the indexes 0..n-1. Taps reach the per-item listener, not the
                    // activity's onClick switch.
                    item.setId(i);
                    item.setTag(ColorGradients.getColorPalette().get(i));
                    item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    item.setImageResource(R.drawable.img_color);
                    // MULTIPLY tints the img_color drawable with the palette color, so a white
                    // area of the drawable shows exactly that color.
                    item.setColorFilter(new PorterDuffColorFilter(ColorGradients.getColorPalette().get(i), PorterDuff.Mode.MULTIPLY));
                    layout.addView(item);
                    item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag holds the palette entry set above, so this unboxes to the
                            // same int that was used for the tint.
                            int color = (Integer) view.getTag();
                            applyTextColor(color);
                        }
                    });
                }
                colorScrollView.addView(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps position 0..13 to getGradient0()..getGradient13(). Any other position leaves colors as
     * the empty array. LinearGradient rejects fewer than two colors, the catch prints the error
     * and no shader is set, though patternEnabled has already been cleared by then.
     */
    public void applyGradient(int position) {
        Shader textShader = null;
        int[] colors = new int[0];
        try {
            if (gradientEnabled) {
                // A gradient replaces any pattern, as a pattern replaces any gradient.
                patternEnabled = false;
                if (position == 0) {
                    colors = ColorGradients.getGradient0();
                } else if (position == 1) {
                    colors = ColorGradients.getGradient1();
                } else if (position == 2) {
                    colors = ColorGradients.getGradient2();
                } else if (position == 3) {
                    colors = ColorGradients.getGradient3();
                } else if (position == 4) {
                    colors = ColorGradients.getGradient4();
                } else if (position == 5) {
                    colors = ColorGradients.getGradient5();
                } else if (position == 6) {
                    colors = ColorGradients.getGradient6();
                } else if (position == 7) {
                    colors = ColorGradients.getGradient7();
                } else if (position == 8) {
                    colors = ColorGradients.getGradient8();
                } else if (position == 9) {
                    colors = ColorGradients.getGradient9();
                } else if (position == 10) {
                    colors = ColorGradients.getGradient10();
                } else if (position == 11) {
                    colors = ColorGradients.getGradient11();
                } else if (position == 12) {
                    colors = ColorGradients.getGradient12();
                } else if (position == 13) {
                    colors = ColorGradients.getGradient13();
                }
                // A vertical gradient runs from y=0 to y=150 in local pixels. With null positions
                // the colors are spaced evenly, so three colors sit at 0, 75 and 150. MIRROR
                // reflects the band beyond that range, so taller text cycles back and forth
                // through the colors instead of clamping to the end color.
                textShader = new LinearGradient(0, 0, 0, 150, colors, null, Shader.TileMode.MIRROR);
                Matrix matrix = new Matrix();
                // Rotates the shader 180 degrees about its local origin before it is attached to
                // the paint.
                matrix.setRotate(180);
                textShader.setLocalMatrix(matrix);
                // Switches the preview to a software layer that uses its own paint before the
                // shader is applied.
                previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, previewText.getPaint());
                setPreviewText(previewText.getText().toString());
                // The shader goes on the preview's own Paint, so it stays in effect until a
                // pattern pick replaces it or applyTextColor clears it.
                previewText.getPaint().setShader(textShader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call inflates a new edit field and points textInput at it, so the OK handler always
     * reads the field of the dialog being answered.
     */
    private void showTextDialog() {
        try {
            View layout = LayoutInflater.from(this).inflate(R.layout.addtext_edittext, null);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertNativeStyle);
            dialog.setTitle("Add New Text");
            dialog.setView(layout);
            textInput = layout.findViewById(R.id.edt_addtext);
            textInput.requestFocus();
            textInput.setHint("Enter Text");
            textInput.setTextColor(Color.parseColor("#4d6571"));
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    String text = textInput.getText().toString();
                    // Only the exact empty string is rejected; text of only spaces is accepted. On
                    // empty input the error is set and a new dialog is opened by calling this
                    // method again.
                    if (text.equals("")) {
                        textInput.setError("* Text Required");
                        showTextDialog();
                    } else {
                        previewText.setText(text);
                        // Keeps defaultText in step with the preview, so a later pattern pick
                        // restores this text rather than "hello".
                        defaultText = text;
                    }
                }
            });
            dialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog d = dialog.create();
            d.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Paint with a shader draws with the shader and ignores the plain color. When either flag is
     * set, the shader is therefore removed first, and both flags are cleared so the result reports
     * a solid color. In the else branch no gradient or pattern is active, so only the color
     * changes.
     */
    private void applyTextColor(int color) {
        try {
            if (gradientEnabled || patternEnabled) {
                previewText.getPaint().setShader(null);
                previewText.setTextColor(color);
                textColor = color;
                gradientEnabled = false;
                patternEnabled = false;
            } else {
                previewText.setTextColor(color);
                textColor = color;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared static pattern list with the 52 pattern drawables, in order, so a list
     * index is the same patternPos that the caller receives. The isEmpty guard stops the list from
     * growing again each time the activity is created.
     */
    private void loadPatterns() {
        try {
            if (BitmapHolder.patterns.isEmpty()) {
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern1));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern2));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern3));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern4));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern5));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern6));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern7));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern8));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern9));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern10));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern11));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern12));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern13));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern14));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern15));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern16));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern17));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern18));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern19));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern20));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern21));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern22));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern23));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern24));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern25));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern26));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern27));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern28));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern29));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern30));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern31));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern32));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern33));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern34));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern35));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern36));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern37));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern38));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern39));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern40));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern41));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern42));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern43));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern44));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern45));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern46));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern47));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern48));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern49));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern50));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern51));
                BitmapHolder.patterns.add(new PatternItem(R.drawable.pattern52));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each thumbnail is a sampled decode aimed at 90x90 and shown in a 100x100 pixel cell. On a
     * tap the full-size resource is decoded again to build the shader. As in buildStylePicker, a
     * failure inside the loop leaves the strip unattached.
     */
    private void buildPatternPicker() {
        try {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < BitmapHolder.patterns.size(); i++) {
                final ImageView item = new ImageView(this);
                item.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.setImageBitmap(BitmapHolder.decodeSampledBitmap(getResources(), BitmapHolder.patterns.get(i).getResourceId(), 90, 90));
                layout.addView(item);
                item.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                final int patternPosition = i;

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setPreviewText leaves the text unchanged, and the next line then
                        // replaces it with defaultText. The net effect is that the preview shows
                        // the last accepted dialog text.
                        setPreviewText(previewText.getText().toString());
                        previewText.setText(defaultText);

                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), BitmapHolder.patterns.get(patternPosition).getResourceId());
                        // REPEAT on both axes tiles the pattern bitmap across the glyphs in its
                        // original resource size.
                        Shader textShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        previewText.getPaint().setShader(textShader);
                        // Index into BitmapHolder.patterns. It is stored together with the flag
                        // changes that make this pick the only active fill.
                        patternPos = patternPosition;
                        patternEnabled = true;
                        gradientEnabled = false;
                    }
                });
            }

            patternScrollView.addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty string is set as the preview text, while an empty string sets the preview's
     * current text again, leaving it unchanged. A null argument throws NullPointerException on
     * equals, which the catch prints. The callers here pass getText().toString(), which is never
     * null.
     */
    private void setPreviewText(String setText) {
        try {
            if (!setText.equals("")) {
                previewText.setText(setText);
            } else {
                previewText.setText(previewText.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true only when there is an active network and it is connected or connecting. A null
     * active network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


}
