/*
 * Visitor side for video elements, received through visitVideo.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.video.LEVideo;

public interface VideoElementVisitor extends LayoutElementVisitor {

    void visitVideo(LEVideo video);
}
