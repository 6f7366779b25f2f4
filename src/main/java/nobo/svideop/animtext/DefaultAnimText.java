/*
 * Shows the text with no animation: the start duration is 0, no animators are added, and both
 * state hooks are empty, so characters keep whatever state they already have.
 */
package nobo.svideop.animtext;

public class DefaultAnimText extends AnimText {

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int charIndex) {

    }

    @Override
    public long getStartAnimDuration() {
        return 0;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {

    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int charIndex) {

    }


}
