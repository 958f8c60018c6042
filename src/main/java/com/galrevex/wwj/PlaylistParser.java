package com.galrevex.wwj;

import java.util.List;

public abstract interface PlaylistParser {

  /**
   * Get the file URLs specified by the playlist.
   */
  public abstract List<String> getUrls();
  
}
