package com.hihonor.penkit.impl.note.view;

public interface FooterStateListener {
    /**
     * Display the ability to create a new page.
     */
    void showCreateNewPage();

    /**
     * Display the ability to create a new page to the left.
     */
    void showCreateNewPageToLeft();
}
