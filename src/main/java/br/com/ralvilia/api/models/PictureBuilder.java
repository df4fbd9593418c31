/*
 * Concrete builder: picture() starts a Picture, with... calls fill it, build returns it.
 */
package br.com.ralvilia.api.models;

public class PictureBuilder extends  PictureBuilderBase<PictureBuilder> {

	public static PictureBuilder picture() {
        return new PictureBuilder();
    }
	
	public PictureBuilder() {
		super(new Picture());
	}
	
	public Picture build () {
		return getInstance();
	}
	
}
