/*
 * Visitor side for sound elements, each received through visitSound.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.sound.LESound;

public interface SoundVisitor extends LayoutElementVisitor {

    void visitSound(LESound sound);
}
