// Placeholder resource of the H5 game, served by the SDK backend stand-in under /game/.
var game = {};
