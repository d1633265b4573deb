<#include "header.ftlh">
<h1 style="font-size: 4em">${song.name}</h1>
<h2 style="font-size: 3em">${song.lazyAlbum.name}</h2>
<h2 style="font-size: 3em">${song.lazyAlbum.lazyArtist.name}</h2>
