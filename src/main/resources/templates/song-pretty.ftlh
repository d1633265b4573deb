<#include "header.ftlh">
<h1 style="font-size: 4em">${song.name}<br>${song.lazyAlbum.name}<br>${song.lazyAlbum.lazyArtist.name}</h1>
