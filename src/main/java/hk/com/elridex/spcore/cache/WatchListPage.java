package hk.com.elridex.spcore.cache;

/**
 * A named watch list page; page id 1 is the default watch list.
 */
public class WatchListPage {

  private int id;
  private String name;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }
}
