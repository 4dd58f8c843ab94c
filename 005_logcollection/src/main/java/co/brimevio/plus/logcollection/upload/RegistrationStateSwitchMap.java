package co.brimevio.plus.logcollection.upload;
