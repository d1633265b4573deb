<#include "header.ftlh">
<h1>${song.name}</h1>
<p>${song.lazyAlbum.name} by ${song.lazyAlbum.lazyArtist.name}, track ${song.trackNumber}, ${song.seconds} seconds</p>
<form method="post"><input type="hidden" name="songId" value="${song.id.value?c}"><input type="hidden" name="albumId" value="${song.lazyAlbum.id.value?c}">
<button formaction="/playlist/addSong">Queue</button><button formaction="/playlist/addSong" name="play">Play</button>
<button formaction="/playlist/addAlbum">Queue album</button><button formaction="/playlist/addAlbum" name="play">Play album</button>
<button formaction="/playlist/addAlbum" name="clear">Queue only album</button></form>
