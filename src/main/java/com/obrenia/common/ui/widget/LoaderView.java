package com.obrenia.common.ui.widget;

/**
 * Implemented by views that show a loading message and a progress value.
 */
public interface LoaderView {

    /**
     * Sets a textual message in the loader view.
     *
     * @param text the text that should be shown in the loader view
     */
    void setLoaderText(String text);

    /**
     * Sets the current progress shown in the loader view.
     *
     * @param value the progress to show
     */
    void setProgress(int value);
}
