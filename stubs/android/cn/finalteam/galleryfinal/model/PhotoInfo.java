// Stand-in for GalleryFinal's PhotoInfo: a picked photo's file path, id and source.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {
    private String path;
    private int id;
    private String source;

    public PhotoInfo() {
    }

    public PhotoInfo(String path, int id, String source) {
        this.path = path;
        this.id = id;
        this.source = source;
    }

    public int a() {
        return id;
    }

    public String b() {
        return source;
    }

    public String c() {
        return path;
    }

    public void a(String path) {
        this.path = path;
    }
}
