/*
 * Wraps a CodingThread so it can be stored as InstanceHolder's current instance.
 */
package mobi.alriro.ffplayerlib.tools;

class ConverterInstanceHolder extends InstanceHolder{
    final CodingThread converter;

    ConverterInstanceHolder(CodingThread converter){
        this.converter=converter;
    }
}
